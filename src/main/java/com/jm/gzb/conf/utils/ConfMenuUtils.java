/*
 * Builds the conference bottom-sheet menus. Each add helper appends one text item to a list the
 * caller owns. When disable is true, the item is greyed out with gray_666666 and the flag is
 * passed to the factory. Its click is bound to one ConfControlPresenter action, such as muting,
 * removing, hanging up or switching a participant's call route. Callers fill a list in display
 * order and then pass it to showMenu, which puts the list into an adapter on a new dialog and
 * shows it. showJoinConfMenu and showRequireVoiceMenu build and show their own lists. The click
 * listeners capture the presenter and participant, so each action runs against them at tap time,
 * not at build time.
 */
package com.jm.gzb.conf.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorRes;

import com.jm.gzb.R;
import com.jm.gzb.conf.event.OpenFullScreenVideoEvent;
import com.jm.gzb.conf.presenter.ConfControlPresenter;
import com.velreren.gzb.view.GzbRecyclerBottomSheetDialog;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.toolkit.Log;
import com.jm.toolkit.manager.conference.entity.MemberState;
import com.jm.toolkit.manager.conference.entity.Participator;
import com.jm.voiptoolkit.JMVoIPToolkit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConfMenuUtils {
	/**
	 * Log tag for the error paths of the leave-conference handler.
	 */
	private static String TAG = ConfMenuUtils.class.getSimpleName();
	/**
	 * Items appear in list order. The cancelable flag goes to the dialog's setCancelable, and the
	 * join and voice menus pass false so the user has to pick one of the items.
	 */
	public static void showMenu(Context context, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menuItemList, boolean cancelable) {
        GzbRecyclerBottomSheetDialog dialog = new GzbRecyclerBottomSheetDialog(context);
        GzbRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new GzbRecyclerBottomSheetDialog.BottomSheetAdapter<>(dialog, menuItemList);
        dialog.setAdapter(adapter);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

	/**
	 * The click switches this participant's call to the app (SIP) route. showJoinConfMenu disables
	 * this item when the participant has no SIP account.
	 */
	public static void addSipCallMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_call_app, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.switchToSipCall(participator);
			}
		}));
	}
	
	/**
	 * Uses its own label but the same presenter action as addSipCallMenuItem, switchToSipCall.
	 * showRequireVoiceMenu always adds it enabled.
	 */
	public static void addRequireVoiceMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.qx_switchavtolocal, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.switchToSipCall(participator);
			}
		}));
	}

	/**
	 * The caller picks the label through stringRes, so the same switchToGsmCall action can be
	 * offered with different wording. showJoinConfMenu passes video_conference_call_mobile and
	 * disables the item when the participant has no mobile number.
	 */
	public static void addMobileCallMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, int stringRes, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(stringRes, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.switchToGsmCall(participator);
			}
		}));
	}

	/**
	 * The click reads the participant's SSRC at tap time, passing false as the second argument. It
	 * then posts an OpenFullScreenVideoEvent on the default EventBus for whichever subscriber
	 * opens the full-screen view.
	 */
	public static void addWatchVideoMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_view_video, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				long audioSsrc = presenter.getParticipatorSsrc(participator, false);
				// The event is posted only while the presenter still has an attached view, so a
				// tap that arrives after the view is detached posts nothing.
				if (null != presenter.getAttachView()) {
					EventBus.getDefault().post(new OpenFullScreenVideoEvent(participator, audioSsrc, "1"));
				}
			}
		}));
	}

	/**
	 * Makes this participant the focus video through the presenter. addCancelMainVideoMenuItem
	 * clears the focus by passing null to the same setMainVideo call.
	 */
	public static void addSetMainVideoMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_set_focus_video, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.setMainVideo(participator);
			}
		}));
	}

	/**
	 * Takes no participant, because clearing the focus video does not depend on who currently
	 * holds it.
	 */
	public static void addCancelMainVideoMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.qx_cancelprimaryvideo, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.setMainVideo(null);
			}
		}));
	}

	/**
	 * The second argument of muteParticipator is the mute flag: false here unmutes, and
	 * addMuteMenuItem passes true.
	 */
	public static void addUnMuteMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.conf_speak, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.muteParticipator(participator, false);
			}
		}));
	}

	public static void addMuteMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_mute_on, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.muteParticipator(participator, true);
			}
		}));
	}

	/**
	 * Removes the participant from the conference through removeParticipator. Ending only that
	 * participant's call is the separate hangupParticipator action in addHangupMenuItem.
	 */
	public static void addRemoveMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_out_meeting, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.removeParticipator(participator);
			}
		}));
	}

	public static void addHangupMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.qx_cancelmakingcall, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.hangupParticipator(participator);
			}
		}));
	}

	/**
	 * The item that ends the whole conference is red when enabled, where most items are black.
	 */
	public static void addHangupConfOverMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_dissolution_meeting_tip, disable ? R.color.gray_666666 : R.color.red_e00000, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				// The steps run in this order: the presenter's hangUp first, then finishConf, and
				// the window is closed last.
				presenter.hangUp();
				presenter.finishConf();
				presenter.closeWindow();
			}
		}));
	}

	/**
	 * Label and colour follow the chairman state at build time: a chairman sees
	 * video_conference_just_leave in black, anyone else sees exit_conference in red. The click
	 * reads isChairman again, so the handover logic follows the role held at tap time.
	 */
	public static void addHangupMeOnlyMenuItem(final Context context, final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, boolean disable) {
		int title = R.string.exit_conference;
		int color = R.color.red_e00000;
		if (presenter.isChairman()) {
			title = R.string.video_conference_just_leave;
			color = R.color.black_111111;
		}
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(title, disable ? R.color.gray_666666 : color, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				//to close conf
				Participator me = presenter.getMyParticipator();
				// Each of the three early exits below closes the window without hanging up
				// anything: when there is no own participant record, when it is not active, or
				// when the SIP call manager has no current call.
				if (null == me) {
					Log.e(TAG, "me is null");
					presenter.closeWindow();
					return;
				}
				if (!me.isActive()) {
					Log.e(TAG, "!me.isActive() ");
					presenter.closeWindow();
					return;
				}
				if (null == JMVoIPToolkit.instance().getSipCallManager().getCurrentCall()) {
					Log.e(TAG, "JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() is null");
					presenter.closeWindow();
					return;
				}
				// The local SIP call is hung up before any chairman handover or finish, and the
				// window close still comes last.
				JMVoIPToolkit.instance().getSipCallManager().hangupCall();
				// A leaving chairman hands the role to the first other participant, in list order,
				// who is connected or in video, has a JID and is not on a mobile call. If no other
				// participant is connected or in video, a toast is shown and finishConf is called
				// instead. Example: with A connected on a mobile call and B in video on the app, A
				// clears allUnConnection but is skipped, B receives transferPrivilege, and the
				// loop stops.
				if (presenter.isChairman()) {
					boolean allUnConnection = true;
					for (Participator participator : presenter.getConference().getParticipators()) {
						// Skips the chairman's own entry by comparing JIDs. A participant with a
						// null JID fails the equals check and is still examined.
						if (!presenter.getMyJid().equals(participator.getJid())) {
							// allUnConnection turns false for any connected or video participant,
							// even one that cannot take the role. When someone is still connected
							// but nobody qualifies for the transfer, neither transferPrivilege nor
							// finishConf runs.
							if (participator.getState() == MemberState.STATE_CONNECTED || participator.getState() == MemberState.STATE_VIDEO) {
								allUnConnection = false;
								if (!TextUtils.isEmpty(participator.getJid())) {
									if (!participator.isUsingMobileCall()) {
										presenter.transferPrivilege(participator);
										break;
									}
								}
							}
						}
					}
					if (allUnConnection) {
						GzbToastUtils.show(context, R.string.video_conference_meeting_over_tip, 1);
						presenter.finishConf();
					}
				}
                // Runs on every path that got past the three checks, whether or not a transfer or
                // finish happened.
                presenter.closeWindow();
			}
		}));
	}

	/**
	 * Adds a gray, non-actionable title row: it uses the factory overload without a disable
	 * argument, and its listener does nothing.
	 */
	public static void addHangupTitleMenuItem(final int res, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(res, R.color.gray_666666, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {

			}
		}));
	}

	/**
	 * Calls the participant again by re-submitting its current call number, read at tap time,
	 * through modifyParticipatorNumber.
	 */
	public static void addReCallMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_call_again, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.modifyParticipatorNumber(participator, participator.getCallNumber());
			}
		}));
	}

	/**
	 * Defaults the cancel label colour to red_e00000.
	 */
	public static void addCancelMenuItem(List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu) {
		addCancelMenuItem(menu, R.color.red_e00000);
	}

	/**
	 * Always adds a wide separator followed by a cancel item with a null listener. Call it after
	 * the action items so they stay above the separator.
	 */
	public static void addCancelMenuItem(List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, @ColorRes int color) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createWideSeparateMenuItem());
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cancel, color, null));
	}

	/**
	 * Offers two ways to join as this participant, an app (SIP) call and a mobile call, separated
	 * by a thin separator. Each is disabled when the matching number is empty; for example, an
	 * empty SIP account with a mobile number leaves only the mobile item active. A cancel item
	 * that calls presenter.close() follows, and the sheet is not cancelable.
	 */
	public static void showJoinConfMenu(final ConfControlPresenter presenter, final Context context, final Participator me) {
		List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menuItemList = new ArrayList<>();
		boolean sipCallDisable = TextUtils.isEmpty(me.getSipAccount());
		boolean mobileCallDisable = TextUtils.isEmpty(me.getMobile());
		//sip call
		ConfMenuUtils.addSipCallMenuItem(presenter, menuItemList, me, sipCallDisable);
		menuItemList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createSeparateMenuItem());
		//mobile call
		ConfMenuUtils.addMobileCallMenuItem(presenter, menuItemList, R.string.video_conference_call_mobile, me, mobileCallDisable);
		//cancel
		GzbRecyclerBottomSheetDialog.BaseMenuItem cancelItem = GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cancel, R.color.read_e00000, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.close();
			}
		});
		menuItemList.add(cancelItem);
		showMenu(context, menuItemList, false);
	}

	/**
	 * A shorter form of the join menu: one always-enabled voice item plus a cancel item that calls
	 * presenter.close(), again shown as not cancelable.
	 */
	public static void showRequireVoiceMenu(final ConfControlPresenter presenter, final Context context, final Participator me) {
		List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menuItemList = new ArrayList<>();
		//sip call
		ConfMenuUtils.addRequireVoiceMenuItem(presenter, menuItemList, me, false);
		//cancel
		GzbRecyclerBottomSheetDialog.BaseMenuItem cancelItem = GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cancel, R.color.read_e00000, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.close();
			}
		});
		menuItemList.add(cancelItem);
		showMenu(context, menuItemList, false);
	}

	/**
	 * Every caller gets the cast-screen and messages items. A chairman also gets add-members and a
	 * single mute toggle, which offers the opposite of the current state: when isAllMute is true
	 * it unmutes everyone, otherwise it mutes everyone.
	 */
	public static void addMultipathMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, boolean isChairman, boolean isAllMute, boolean disable) {
		if (isChairman) {
			menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cast_screen, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
				@Override
				public void onItemClick(View view) {
					presenter.toTVScreenCodeActivity();
				}
			}));
			menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.messages, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
				@Override
				public void onItemClick(View view) {
					presenter.onClickChatRoom();
				}
			}));
			menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_add_members, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
				@Override
				public void onItemClick(View view) {
					presenter.selectParticipator();
				}
			}));
			if (isAllMute) {
				menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_all_speakers, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
					@Override
					public void onItemClick(View view) {
						presenter.unMuteAll();
					}
				}));
			} else {
				menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_all_muted, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
					@Override
					public void onItemClick(View view) {
						presenter.muteAll();
					}
				}));
			}
        }else{
			menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cast_screen, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
				@Override
				public void onItemClick(View view) {
					presenter.toTVScreenCodeActivity();
				}
			}));
			menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.messages, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
				@Override
				public void onItemClick(View view) {
					presenter.onClickChatRoom();
				}
			}));
		}
	}

	/**
	 * The caller supplies the click action; this helper only fixes the label and the enabled or
	 * disabled colour.
	 */
	public static void addWatchMultipathVideoMenuItem(List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, boolean disable, GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener listener) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_view_video, disable ? R.color.gray_666666 : R.color.black_111111, disable , listener));
	}

	public static void addTransferPrivilegeMenuItem(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_set_host, disable ? R.color.gray_666666 : R.color.black_111111, disable, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				presenter.transferPrivilege(participator);
			}
		}));
	}

	public static void addSwitchCamera(List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, boolean disable, GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener listener) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_switch_cameras, disable ? R.color.gray_666666 : R.color.black_111111, disable , listener));
	}

	/**
	 * The caller's listener is the whole click action; the label is video_conference_close_video.
	 */
	public static void closeLocalVideo(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable, GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener listener) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_close_video, disable ? R.color.gray_666666 : R.color.black_111111, disable, listener));
	}

	/**
	 * The caller's listener is the whole click action; the label is video_conference_open_video.
	 */
	public static void openLocalVideo(final ConfControlPresenter presenter, List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, final Participator participator, boolean disable, GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener listener) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_open_video, disable ? R.color.gray_666666 : R.color.black_111111, disable, listener));
	}

	/**
	 * Here the label is a literal string passed to the factory, not a resource ID as in the other
	 * helpers.
	 */
	public static void addSwitchSurfaceViewRenderer(List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menu, boolean disable, GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener listener) {
		menu.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem("切换视频" , disable ? R.color.gray_666666 : R.color.black_111111, disable , listener));
	}
}
