/*
 * Renders one received text or rich-text chat message as a bubble with linkified content, an
 * optional quoted-message block above it and an optional link card below it. Each bind removes the
 * previous quoted entry, clears click listeners across the quote block, and has
 * buildReferenceLayout append one entry view chosen by the quoted message's type, each with its
 * own tap action. A double tap on the content or on quoted text opens a full-text preview. Those
 * two tap handlers share lastClickTime. The voice animation drawable and the quote container's tag
 * are kept across binds so a playing voice clip's animation can be resumed or reset when the
 * holder is reused.
 */
package com.jm.gzb.chatting.ui.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jm.gzb.R;
import com.jm.gzb.chatting.presenter.ChattingPresenter;
import com.jm.gzb.chatting.ui.activity.FileDownloadManagerActivity;
import com.jm.gzb.chatting.ui.activity.ImageViewerActivity;
import com.jm.gzb.chatting.ui.activity.PlayerActivity;
import com.jm.gzb.chatting.ui.activity.TextMessagePreviewActivity;
import com.jm.gzb.chatting.ui.activity.VideoViewerActivity;
import com.jm.gzb.chatting.ui.model.MessageWrapper;
import com.jm.gzb.chatting.ui.view.MaskImageView;
import com.velreren.gzb.skin.SkinManager;
import com.velreren.gzb.system.AppDirectory;
import com.jm.gzb.utils.ColorUtils;
import com.velreren.gzb.utils.FileManageUtils;
import com.jm.gzb.utils.FileUtils;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.gzb.utils.OpenUrlUtils;
import com.jm.gzb.utils.OrgTools.CompositeInfoController;
import com.jm.gzb.utils.OrgTools.TargetValue;
import com.jm.gzb.utils.glide.GlideUtils;
import com.jm.gzb.utils.linkify.JeLinkify;
import com.jm.toolkit.manager.message.entity.BaseMessage;
import com.jm.toolkit.manager.message.entity.EmoticonMessage;
import com.jm.toolkit.manager.message.entity.FileMessage;
import com.jm.toolkit.manager.message.entity.ImageMessage;
import com.jm.toolkit.manager.message.entity.RichTextMessage;
import com.jm.toolkit.manager.message.entity.TextMessage;
import com.jm.toolkit.manager.message.entity.VideoMessage;
import com.jm.toolkit.manager.message.entity.VoiceMessage;

import java.io.File;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

/**
 * 文本消息-接收方消息
 */
public class TextReceiveViewHolder extends BaseChattingViewHolder {

    /**
     * Bubble around the message text, tinted in the constructor; the long-press listener is
     * applied to it and to every view inside it.
     */
    private ConstraintLayout cl_content_container;

    /**
     * Quote block above the content: child 0 is laid out from XML, and each bind adds at most one
     * more child at index 1. Its tag holds the id of the quoted voice message last started from
     * this holder.
     */
    private LinearLayout ll_reference_container;

    /**
     * Holds the link card built from a text message's attached message; it is hidden when there is
     * none.
     */
    private FrameLayout fl_attach_function_layout;

    private TextView participant_name, tv_reference_name;

    private TextView tv_content;

    /**
     * Voice animation loaded once per holder with every frame tinted, then reused as the icon of
     * any quoted voice entry.
     */
    private AnimationDrawable drawable;

    /**
     * Time in milliseconds of a pending first tap, or 0 when none is pending; the content text and
     * the quoted text listeners both read and reset it.
     */
    private long lastClickTime = 0;

    /**
     * Looks up the child views once and tints the bubble, the quote background, the text and link
     * colours and each voice frame from the current skin.
     */
    private TextReceiveViewHolder(View itemView, ChattingPresenter chattingPresenter) {
        super(itemView, chattingPresenter);
        this.tv_content = itemView.findViewById(R.id.tv_content);
        this.participant_name = itemView.findViewById(R.id.participant_name);
        this.tv_reference_name = itemView.findViewById(R.id.tv_reference_name);
        this.ll_reference_container = itemView.findViewById(R.id.ll_reference_container);
        this.fl_attach_function_layout = itemView.findViewById(R.id.fl_attach_function_layout);
        this.cl_content_container = itemView.findViewById(R.id.cl_content_container);
        DrawableCompat.setTint(cl_content_container.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_he));
        DrawableCompat.setTint(ll_reference_container.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_he_reply));
        dynamicAddView(tv_content, "textColor", R.color.color_dialog_text_he);
        // Quote sender name uses the bubble text colour at 80% alpha, a little softer than the
        // main text.
        tv_reference_name.setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_he)));
        tv_content.setLinkTextColor(SkinManager.getInstance().getColor(R.color.color_others_send_link));
        dynamicAddView(participant_name, "textColor", R.color.color_subtext);
        drawable = (AnimationDrawable) itemView.getResources().getDrawable(R.drawable.gzb_receive_voice);
        // Every frame is tinted separately so the whole animation shows the softened text colour
        // while it runs, not just the first frame.
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            DrawableCompat.setTint(drawable.getFrame(i), ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_he)));
        }
    }

    /**
     * Inflates with a null parent, so the XML root's layout_ attributes are not applied here and
     * the RecyclerView supplies layout params when it attaches the view.
     */
    public static TextReceiveViewHolder from(@NonNull Context context, ChattingPresenter chattingPresenter) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_chatting_receive_text_item, null);
        return new TextReceiveViewHolder(view, chattingPresenter);
    }

    /**
     * Fills the bubble from the wrapper: reference block first, then the attached card, content
     * text, tap and long-press handlers, and finally the sender name. For a message that is
     * neither TextMessage nor RichTextMessage, value stays null, so a double tap opens no preview.
     */
    @Override
    public void onBindViewHolder(final MessageWrapper itemData, int position) {
        super.onBindViewHolder(itemData, position);
        BaseMessage message = itemData.getMessage();
        CharSequence value = null;
        // A recycled holder still carries the previous bind's quoted entry at index 1; removing it
        // keeps the block at one entry.
        if (ll_reference_container.getChildCount() > 1) {
            ll_reference_container.removeViewAt(1);
        }
        // Clears listeners on the quote block and all its descendants first, because the image and
        // text builders attach to the whole container and those listeners would otherwise carry
        // over to a different quoted type.
        setClickListener(ll_reference_container, null);
        buildReferenceLayout(itemData);
        if (message instanceof TextMessage) {
            if (((TextMessage) message).getAttachedMessage() != null) {
                fl_attach_function_layout.setVisibility(View.VISIBLE);
                buildAttachFunctionLayout(((TextMessage) message).getAttachedMessage());
            } else {
                fl_attach_function_layout.setVisibility(View.GONE);
            }
            // A CharSequence precomputed in the wrapper's obj, for example one carrying spans,
            // takes priority over the raw content. The raw content is trimmed for display, but the
            // untrimmed string is kept for the preview.
            if (itemData.getObj() != null && itemData.getObj() instanceof CharSequence) {
                tv_content.setText((CharSequence) itemData.getObj());
                value = (CharSequence) itemData.getObj();
            } else {
                tv_content.setText(((TextMessage) message).getContent().trim());
                value = ((TextMessage) message).getContent();
            }
        } else if (message instanceof RichTextMessage) {
            CharSequence charSequence = ((RichTextMessage) message).buildContent();
            tv_content.setText(charSequence);
            value = charSequence;
        }
        tv_content.setFocusable(false);
        JeLinkify.addLinks(tv_content, 5);
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mChattingPresenter.handleMessageLongClick(itemData.getMessage());
                return true;
            }
        };
        setLongClickListener(cl_content_container, onLongClickListener);
        // Copied into a final local so the anonymous listener can capture the value computed for
        // this bind.
        CharSequence finalValue = value;
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double-tap detection: a tap at 1000 ms followed by one at 1200 ms is 200 ms
                // apart, and if that is under the platform double-tap timeout the preview opens
                // and the timer resets. A second tap 500 ms later instead becomes the new first
                // tap. Because the quoted-text listener shares lastClickTime, one tap here
                // followed by one on the quote also counts as a double tap.
                if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    if (finalValue != null) {
                        TextMessagePreviewActivity.startActivity(itemView.getContext(), finalValue);
                    }
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // The sender name is shown only for session type 1 and only on rows flagged to show the
        // avatar; the name is resolved from the sender id by CompositeInfoController.
        if (mChattingPresenter.getSessionIdType() == 1 && itemData.isShowAvatar()) {
            participant_name.setVisibility(View.VISIBLE);
            CompositeInfoController.getInstance().fitView(itemView.getContext(), message.getSender(), participant_name, TargetValue.VCARD_NAME);
        } else {
            participant_name.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the whole view tree below parentView and gives every ViewGroup and leaf the same
     * long-press listener, so a long press anywhere in the bubble reaches handleMessageLongClick.
     */
    private void setLongClickListener(ViewGroup parentView, View.OnLongClickListener onLongClickListener) {
        parentView.setOnLongClickListener(onLongClickListener);
        int size = parentView.getChildCount();
        for (int i = 0; i < size; i++) {
            if (parentView.getChildAt(i) instanceof ViewGroup) {
                setLongClickListener((ViewGroup) parentView.getChildAt(i), onLongClickListener);
            } else {
                parentView.getChildAt(i).setOnLongClickListener(onLongClickListener);
            }
        }
    }

    /**
     * Same recursive walk for click listeners. Passing null clears every listener in the subtree,
     * which onBindViewHolder relies on before rebuilding the quote.
     */
    private void setClickListener(ViewGroup parentView, View.OnClickListener onClickListener) {
        parentView.setOnClickListener(onClickListener);
        int size = parentView.getChildCount();
        for (int i = 0; i < size; i++) {
            if (parentView.getChildAt(i) instanceof ViewGroup) {
                setClickListener((ViewGroup) parentView.getChildAt(i), onClickListener);
            } else {
                parentView.getChildAt(i).setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Chooses the quote block's content. If the quoted message is absent but the message still
     * carries a reference id, it shows the original sender with a "deleted" notice. With no
     * reference at all the block is hidden. A withdrawn quote shows a "withdrawn" notice, and
     * otherwise one builder is picked by type. An unlisted type leaves only the sender name
     * visible.
     */
    private void buildReferenceLayout(MessageWrapper itemData) {
        // Layout params are rebuilt on every bind to pin the block to the parent's top-start with
        // wrap-content size.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

        ll_reference_container.setLayoutParams(layoutParams);
        if (itemData.getReferenceMessage() == null) {
            if (itemData.getMessage() != null && !TextUtils.isEmpty(itemData.getMessage().getRefMessageId())) {
                ll_reference_container.setVisibility(View.VISIBLE);
                CompositeInfoController.getInstance().fitView(itemView.getContext(), itemData.getMessage().getRefSenderId(), tv_reference_name, TargetValue.VCARD_NAME);
                buildDeleteOrCancelLayout("此消息已删除");
            } else {
                ll_reference_container.setVisibility(View.GONE);
            }
            // The absent-reference cases stop here, because the code below dereferences the
            // reference message.
            return;
        } else {
            ll_reference_container.setVisibility(View.VISIBLE);
        }
        BaseMessage referenceMessage = itemData.getReferenceMessage();
        CompositeInfoController.getInstance().fitView(itemView.getContext(), referenceMessage.getSender(), tv_reference_name, TargetValue.VCARD_NAME);

        if (referenceMessage.isCanceled()) {
            buildDeleteOrCancelLayout("此消息已撤回");
        } else if (referenceMessage instanceof TextMessage || referenceMessage instanceof RichTextMessage) {
            buildTextLayout(itemData, referenceMessage);
        } else {
            if (referenceMessage instanceof EmoticonMessage) {
                buildEmoticonLayout((EmoticonMessage) referenceMessage);
            } else if (referenceMessage instanceof ImageMessage) {
                buildImageLayout((ImageMessage) referenceMessage);
            } else if (referenceMessage instanceof VideoMessage) {
                buildVideoLayout((VideoMessage) referenceMessage);
            } else if (referenceMessage instanceof VoiceMessage) {
                buildVoiceLayout((VoiceMessage) referenceMessage);
            } else if (referenceMessage instanceof FileMessage) {
                buildFileLayout((FileMessage) referenceMessage);
            }
        }
    }

    /**
     * Adds a quoted file card showing the name, converted size, an icon matched from the file name
     * with gzb_file as default, and the expiry text. It picks the tap action once, at bind time:
     * online preview when enabled, opening the local copy when it exists with exactly the expected
     * size, otherwise the download manager.
     */
    private void buildFileLayout(FileMessage referenceMessage) {
        View entryView = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_reference_file, ll_reference_container, false);
        DrawableCompat.setTint(entryView.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_he));

        ((TextView) entryView.findViewById(R.id.file_name)).setText(referenceMessage.getName());
        ((TextView) entryView.findViewById(R.id.file_size)).setText(FileUtils.convertSize(referenceMessage.getSize()));
        ((ImageView) entryView.findViewById(R.id.file_icon)).setImageResource(FileUtils.matchFileIconID(itemView.getContext(),
                referenceMessage.getName(), R.drawable.gzb_file));
        ((TextView) entryView.findViewById(R.id.file_expire_date)).setText(fileExpireDateString);
        ((TextView) entryView.findViewById(R.id.file_name)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_he)));
        ((TextView) entryView.findViewById(R.id.file_size)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_he)));
        ((TextView) entryView.findViewById(R.id.file_expire_date)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_he)));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(entryView, layoutParams);
        // With online preview enabled the local file is never checked; the presenter handles the
        // whole message.
        if (mChattingPresenter.isOnlinePreviewEnable()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChattingPresenter.openOnlinePreview(referenceMessage);
                }
            };
            setClickListener((ViewGroup) entryView, onClickListener);
        } else {
            File file = new File(referenceMessage.getPath());
            // The check runs only when binding, so a file downloaded after this bind still goes to
            // the download manager until the row is bound again. A partial file, for example 1024
            // bytes of an expected 2048, also goes there.
            if (file.exists() && file.length() == referenceMessage.getSize()) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The MIME type is resolved at tap time: mp4 goes to the video viewer,
                        // audio types to the player, and anything else to the generic opener.
                        String type = FileManageUtils.getMIMEType(file);
                        if (TextUtils.equals(type, "video/mp4")) {
                            VideoViewerActivity.startActivity(itemView.getContext(), file.getAbsolutePath(), "", "", referenceMessage.getId(), "", false, true);
                        } else if (FileManageUtils.isAudioFileType(type)) {
                            PlayerActivity.startActivity(itemView.getContext(), file.getName(), file.getAbsolutePath(), referenceMessage.getId());
                        } else {
                            FileManageUtils.openFileByType(itemView.getContext(), file);
                        }
                    }
                };
                setClickListener((ViewGroup) entryView, onClickListener);
            } else {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileDownloadManagerActivity.startActivity(itemView.getContext(), referenceMessage.getId());
                    }
                };
                setClickListener((ViewGroup) entryView, onClickListener);
            }
        }
    }

    /**
     * Adds a quoted voice entry whose width grows with the clip length. Tapping plays a local
     * copy, starts a download, or shows a downloading toast. The shared animation is then synced
     * with this message's play status.
     */
    private void buildVoiceLayout(VoiceMessage referenceMessage) {
        View entryView = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_reference_voice, ll_reference_container, false);

        ImageView chat_msg_voice = entryView.findViewById(R.id.chat_msg_voice);
        // The holder's shared tinted animation is used instead of a fresh drawable, so starting or
        // stopping it affects the same instance across binds.
        chat_msg_voice.setImageDrawable(drawable);

        DrawableCompat.setTint(entryView.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_he));

        int minLength = itemView.getResources().getDimensionPixelSize(R.dimen.dim_50_dp);
        int maxLength = itemView.getResources().getDimensionPixelSize(R.dimen.dim_215_dp);
        int offset = itemView.getResources().getDimensionPixelSize(R.dimen.dim_3_dp);
        String content = String.valueOf(referenceMessage.getLength()) + "\"";
        ((TextView) entryView.findViewById(R.id.chat_voice_length)).setText(content);
        ((TextView) entryView.findViewById(R.id.chat_voice_length)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_he)));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is minLength plus length times offset, capped at maxLength. With 50, 3 and 215
        // pixels, a length of 10 gives 80 and a length of 60 gives 230, clamped to 215.
        int length = minLength + referenceMessage.getLength() * offset;
        if (length > maxLength) {
            length = maxLength;
        }
        layoutParams.width = length;
        entryView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                length, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        // The params passed here carry the computed width and the top margin and are the ones the
        // container uses.
        ll_reference_container.addView(entryView, linearLayoutParams);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two places are tried for playable audio: the voice directory file named by
                // message id with an .amr suffix, then the message's own path. Either one must be
                // non-empty with result 0.
                File file = new File(AppDirectory.getVoiceDirectory(), referenceMessage.getId() + ".amr");
                File SendFile = new File(referenceMessage.getPath());
                if (file.exists() && file.length() > 0 && referenceMessage.getResult() == 0) {
                    // Tags the container with the id before playback so the animation check below
                    // can recognise this message on later binds.
                    ll_reference_container.setTag(referenceMessage.getId());
                    mChattingPresenter.playVoice(referenceMessage);
                } else if (SendFile.exists() && SendFile.length() > 0 && referenceMessage.getResult() == 0) {
                    ll_reference_container.setTag(referenceMessage.getId());
                    mChattingPresenter.playVoice(referenceMessage);
                } else if (!(referenceMessage.getProcess() == 1 || referenceMessage.getProcess() == 2)) {
                    mChattingPresenter.downloadVoiceFile(referenceMessage);
                } else {
                    GzbToastUtils.show(v.getContext(), v.getContext().getString(R.string.voice_file_downloading), Toast.LENGTH_SHORT);
                }
            }
        };
        setClickListener((ViewGroup) entryView, onClickListener);


        // Runs only when the container's tag matches this message, i.e. playback was started from
        // this quote. PLAYING starts the animation. Any other status clears the tag, stops the
        // animation and rewinds to frame 0 so the icon rests on its first frame.
        if (chat_msg_voice.getDrawable() instanceof AnimationDrawable
                && Objects.equals(ll_reference_container.getTag(), referenceMessage.getId())) {
            AnimationDrawable voiceDrawable = (AnimationDrawable) chat_msg_voice.getDrawable();
            switch (referenceMessage.getPlayStatus()) {
                case PLAYING:
                    voiceDrawable.start();
                    break;
                default:
                    ll_reference_container.setTag(null);
                    voiceDrawable.stop();
                    voiceDrawable.selectDrawable(0);
                    break;
            }
        }


    }

    /**
     * Adds a quoted video thumbnail, from the local thumbnail path when one is set and otherwise
     * from the thumbnail URL, sized between the base thumbnail bounds.
     */
    private void buildVideoLayout(VideoMessage referenceMessage) {
        View entryView = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_reference_video, ll_reference_container, false);

        DrawableCompat.setTint(entryView.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_he));

        if (!TextUtils.isEmpty(referenceMessage.getThumbnailPath())) {
            loadThumbnailByFile(referenceMessage.getThumbnailWidth(), referenceMessage.getThumbnailHeight(),
                    mMinThumbnailSize, mMaxThumbnailSize, referenceMessage.getThumbnailPath(), entryView.findViewById(R.id.thumbnail_view));
        } else {
            loadThumbnailByUrl(referenceMessage.getThumbnailWidth(), referenceMessage.getThumbnailHeight(),
                    mMinThumbnailSize, mMaxThumbnailSize, referenceMessage.getThumbnailUrl(), entryView.findViewById(R.id.thumbnail_view));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(entryView, layoutParams);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a call the video is not opened; a busy toast is shown and the tap ends
                // there.
                if (mChattingPresenter.isOnCall()) {
                    GzbToastUtils.show(v.getContext(),
                            R.string.qx_callisbusy_tryitlater, Toast.LENGTH_LONG);
                    return;
                }
                if (mChattingPresenter.isOnlinePreviewEnable()) {
                    mChattingPresenter.openOnlinePreview(referenceMessage);
                    return;
                }

                String path = referenceMessage.getPath();
                File file = new File(path);
                // The local path is passed to the viewer only when result is 0, process is 3 and
                // the file exists. Otherwise the viewer gets an empty path plus the message and
                // file ids.
                if (referenceMessage.getResult() == 0 && referenceMessage.getProcess() == 3 && file.exists()) {
                    VideoViewerActivity.startActivity(v.getContext(), referenceMessage.getPath(), "", "", referenceMessage.getId(), referenceMessage.getFileId(), false);
                } else {
                    VideoViewerActivity.startActivity(v.getContext(), "", "", "", referenceMessage.getId(), referenceMessage.getFileId(), false);
                }
            }
        };

        setClickListener((ViewGroup) entryView, onClickListener);
    }

    /**
     * Adds a quoted image drawn through a bubble-shaped mask, loading the local thumbnail when
     * present and otherwise the image URL.
     */
    private void buildImageLayout(ImageMessage referenceMessage) {
        // The mask bitmap is decoded from resources on every bind of an image quote.
        Bitmap bitmap = BitmapFactory.decodeResource(ll_reference_container.getResources(),
                R.drawable.gzb_chatfrom_bg_n);
        MaskImageView entryView = (MaskImageView) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_reference_image, ll_reference_container, false);
        entryView.setMaskBitmap(bitmap);

        if (!TextUtils.isEmpty(referenceMessage.getThumbnailPath())) {
            loadThumbnailByFile(referenceMessage.getWidth(), referenceMessage.getHeight(),
                    mMinThumbnailSize, mMaxThumbnailSize, referenceMessage.getThumbnailPath(), entryView);
        } else {
            loadThumbnailByUrl(referenceMessage.getWidth(), referenceMessage.getHeight(),
                    mMinThumbnailSize, mMaxThumbnailSize, referenceMessage.getUrl(), entryView);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(entryView, layoutParams);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChattingPresenter.isOnlinePreviewEnable()) {
                    mChattingPresenter.openOnlinePreview(referenceMessage);
                } else {
                    ImageViewerActivity.showMessageImages(v.getContext(), referenceMessage.getSession(), referenceMessage.getId());
                }
            }
        };
        // The listener goes on the whole quote block, so tapping the sender name opens the image
        // too. It opens the online preview when enabled, otherwise the session's images starting
        // at this message.
        setClickListener(ll_reference_container, onClickListener);
    }

    /**
     * Adds a quoted emoticon. Only when its local file exists is the placeholder background
     * removed and the GIF shown; otherwise the inflated placeholder stays.
     */
    private void buildEmoticonLayout(EmoticonMessage referenceMessage) {
        FrameLayout entryView = (FrameLayout) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_reference_emotion, ll_reference_container, false);
        if (!TextUtils.isEmpty(referenceMessage.getPath())) {
            File file = new File(referenceMessage.getPath());
            if (file.exists()) {
                entryView.setBackground(null);
                ((GifImageView) entryView.findViewById(R.id.progress_view)).setImageURI(Uri.fromFile(file));
                entryView.findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        // No click listener is attached, so the block keeps the listeners cleared in
        // onBindViewHolder.
        ll_reference_container.addView(entryView, layoutParams);
    }

    /**
     * Adds quoted text with the same source rules as the main content: a CharSequence in the
     * wrapper's reference obj wins, else the trimmed TextMessage content, else
     * RichTextMessage.buildContent.
     */
    private void buildTextLayout(MessageWrapper itemData, BaseMessage referenceMessage) {
        TextView entryView = (TextView) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_reference_text, ll_reference_container, false);
        entryView.setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_he)));
        CharSequence value = null;
        if (referenceMessage instanceof TextMessage) {
            if (itemData.getReferenceObj() != null && itemData.getReferenceObj() instanceof CharSequence) {
                entryView.setText((CharSequence) itemData.getReferenceObj());
                value = (CharSequence) itemData.getReferenceObj();
            } else {
                entryView.setText(((TextMessage) referenceMessage).getContent().trim());
                value = ((TextMessage) referenceMessage).getContent();
            }
        } else {
            // Reached only for RichTextMessage, because buildReferenceLayout calls this method
            // just for the two text types.
            CharSequence charSequence = ((RichTextMessage) referenceMessage).buildContent();
            entryView.setText(charSequence);
            value = charSequence;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(entryView, layoutParams);

        CharSequence finalValue = value;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same double-tap rule as the content text, sharing lastClickTime; a second tap
                // within the timeout opens the quoted text in the preview.
                if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    if (finalValue != null) {
                        TextMessagePreviewActivity.startActivity(itemView.getContext(), finalValue);
                    }
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            }
        };

        // Attached to the whole quote block, so taps on the sender name count toward the double
        // tap as well.
        setClickListener(ll_reference_container, onClickListener);
    }

    /**
     * Adds a plain notice line used for deleted and withdrawn quotes; it gets no click listener.
     */
    private void buildDeleteOrCancelLayout(String text) {
        TextView entryView = (TextView) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_reference_text, ll_reference_container, false);
        entryView.setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        entryView.setText(text);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(entryView, layoutParams);
    }

    /**
     * Builds the link card for an attached message. Old cards are removed first so rebinds never
     * stack them. The picture, title, description and name are filled in, and a tap anywhere on
     * the card opens the message URL.
     */
    private void buildAttachFunctionLayout(TextMessage.AttachedFunctionMessage message) {
        fl_attach_function_layout.removeAllViews();
        View content = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.layout_attach_function, fl_attach_function_layout, false);
        DrawableCompat.setTint(content.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_he_reply));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView pic_view = content.findViewById(R.id.pic_view);
        TextView title_text = content.findViewById(R.id.title_text);
        TextView desc_text = content.findViewById(R.id.desc_text);
        TextView name_text = content.findViewById(R.id.name_text);
        View division = content.findViewById(R.id.division);
        dynamicAddView(title_text, "textColor", R.color.color_maintext);
        dynamicAddView(desc_text, "textColor", R.color.color_dialog_paratext_he);
        dynamicAddView(name_text, "textColor", R.color.color_dialog_paratext_he);
        dynamicAddView(division, "background", R.color.color_bubble_line_he);
        // icon_webxh is passed to the image loader alongside the picture URL.
        GlideUtils.loadSmallImage(itemView.getContext(), message.getPicUrl(), pic_view, false, R.drawable.icon_webxh);
        title_text.setText(message.getTitle());
        desc_text.setText(message.getDesc());
        name_text.setText(message.getName());
        content.setClickable(true);
        // One listener is set on the card and on each of its child views, so a tap on any part of
        // the card opens the same URL.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenUrlUtils.openUrl(itemView.getContext(), message.getUrl(), true);
            }
        };
        content.setOnClickListener(listener);
        pic_view.setOnClickListener(listener);
        title_text.setOnClickListener(listener);
        desc_text.setOnClickListener(listener);
        name_text.setOnClickListener(listener);
        fl_attach_function_layout.addView(content, layoutParams);
    }
}
