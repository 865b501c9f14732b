/*
 * Binds one outgoing text or rich-text chat message into a bubble, with an optional preview of the
 * message it quotes and an optional attached link card. onBindViewHolder clears the previous
 * bind's quote view and listeners, then buildReferenceLayout picks one build* method by the quoted
 * message's type. Each build method inflates one view into ll_reference_container at child index 1
 * and sets its click behaviour. The holder is reused across rows, so lastClickTime, the shared
 * voice AnimationDrawable and the container's tag carry state from one bind or click to the next.
 */
package com.jm.gzb.chatting.ui.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * Holds the views for a sent text bubble and rebuilds the quote area on every bind, because
 * recycled holders keep whatever the previous message added.
 */
public class TextSendViewHolder extends BaseChattingSendViewHolder {
    private TextView tv_content;
    private TextView tv_reference_name;
    private ProgressBar progress_bar;
    private ConstraintLayout cl_content_container;
    private LinearLayout ll_reference_container;
    private FrameLayout fl_attach_function_layout;
    private ImageView fail_view;
    /**
     * Created once per holder and tinted frame by frame in the constructor; every voice quote this
     * holder shows reuses this same instance, so starting or stopping it affects whichever row
     * currently displays it.
     */
    private AnimationDrawable drawable;
    /**
     * Time of the last single tap, in milliseconds, or 0 when no first tap is pending; shared by
     * the main text listener and the quoted-text listener, so a tap on one and then on the other
     * within the timeout also counts as a double tap.
     */
    private long lastClickTime = 0;

    private TextSendViewHolder(View itemView, ChattingPresenter chattingPresenter) {
        super(itemView, chattingPresenter);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_reference_name = itemView.findViewById(R.id.tv_reference_name);
        progress_bar = itemView.findViewById(R.id.progress_bar);
        cl_content_container = itemView.findViewById(R.id.cl_content_container);
        ll_reference_container = itemView.findViewById(R.id.ll_reference_container);
        fl_attach_function_layout = itemView.findViewById(R.id.fl_attach_function_layout);
        DrawableCompat.setTint(ll_reference_container.getBackground(), Color.parseColor("#0A77C5"));
        fail_view = itemView.findViewById(R.id.fail_view);
        cl_content_container = itemView.findViewById(R.id.cl_content_container);
        // Bubble background and link colours come from SkinManager at construction time, so they
        // are not refreshed on rebind.
        DrawableCompat.setTint(cl_content_container.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_me));
        dynamicAddView(tv_content, "textColor", R.color.color_dialog_text_me);
        tv_content.setLinkTextColor(SkinManager.getInstance().getColor(R.color.color_me_send_link));
        tv_reference_name.setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        // Each frame is tinted separately so the animation keeps the same 80%-alpha text colour
        // whichever frame is showing.
        drawable = (AnimationDrawable) itemView.getResources().getDrawable(R.drawable.gzb_send_voice);
        for(int i=0;i<drawable.getNumberOfFrames();i++)
            DrawableCompat.setTint(drawable.getFrame(i), ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
    }

    public static TextSendViewHolder from(@NonNull Context context, ChattingPresenter chattingPresenter) {
        // Inflating with a null parent means the layout's root layout_ attributes are not applied;
        // the RecyclerView supplies layout params when the row is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_chatting_send_text_item, null);
        return new TextSendViewHolder(view, chattingPresenter);
    }

    @Override
    public void onBindViewHolder(MessageWrapper itemData, int position) {
        // Child 0 of the reference container is left alone; index 1 is the single quote view a
        // previous bind added, so removing it stops quote views from piling up in a recycled row.
        super.onBindViewHolder(itemData, position);
        if (ll_reference_container.getChildCount() > 1) {
            ll_reference_container.removeViewAt(1);
        }
        // Listeners set recursively by the image and text quote builders would otherwise survive
        // into the next message, for example an emoticon quote that sets none of its own.
        setClickListener(ll_reference_container, null);
        buildReferenceLayout(itemData);
        BaseMessage message = itemData.getMessage();
        CharSequence content = null;
        if (message instanceof TextMessage) {
            if (((TextMessage) message).getAttachedMessage() != null) {
                fl_attach_function_layout.setVisibility(View.VISIBLE);
                buildAttachFunctionLayout(((TextMessage) message).getAttachedMessage());
            } else {
                fl_attach_function_layout.setVisibility(View.GONE);
            }
            // A prepared CharSequence in itemData.getObj() wins over the raw content; otherwise
            // the shown text is trimmed while the preview keeps the untrimmed string.
            if (itemData.getObj() != null && itemData.getObj() instanceof CharSequence) {
                tv_content.setText((CharSequence) itemData.getObj());
                content = (CharSequence) itemData.getObj();
            } else {
                tv_content.setText(((TextMessage) message).getContent().trim());
                content = ((TextMessage) message).getContent();
            }
        } else if (message instanceof RichTextMessage) {
            CharSequence charSequence = ((RichTextMessage) message).buildContent();
            tv_content.setText(charSequence);
            content = charSequence;
        }
        // The base class's unread label is handed over together with this layout's fail icon and
        // progress bar.
        processState(itemData, message, tv_unread, fail_view, progress_bar);
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mChattingPresenter.handleMessageLongClick(itemData.getMessage());
                return true;
            }
        };
        // Set on the container and, recursively, on every descendant, so a long press anywhere in
        // the bubble reaches handleMessageLongClick.
        setLongClickListener(cl_content_container, onLongClickListener);
        // The lambda needs an effectively final copy of content.
        CharSequence value = content;
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A double tap opens the full-text preview
                if (lastClickTime > 0 && (System.currentTimeMillis() - lastClickTime) < ViewConfiguration.getDoubleTapTimeout()) {
                    if (value != null) {
                        TextMessagePreviewActivity.startActivity(itemView.getContext(), value);
                    }
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Runs after setText because it scans whatever text the view holds at that moment, turning
        // web URLs and phone numbers into links.
        JeLinkify.addLinks(tv_content, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    }

    /**
     * Depth-first walk: group children recurse and leaf children get the listener directly, so
     * nested layouts inside the bubble are covered.
     */
    private void setLongClickListener(ViewGroup viewGroup, View.OnLongClickListener onLongClickListener) {
        viewGroup.setOnLongClickListener(onLongClickListener);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                setLongClickListener((ViewGroup) viewGroup.getChildAt(i), onLongClickListener);
            } else {
                viewGroup.getChildAt(i).setOnLongClickListener(onLongClickListener);
            }
        }
    }

    /**
     * Same walk as setLongClickListener; passing null clears the click listener of the group and
     * every descendant.
     */
    private void setClickListener(ViewGroup viewGroup, View.OnClickListener onClickListener) {
        viewGroup.setOnClickListener(onClickListener);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                setClickListener((ViewGroup) viewGroup.getChildAt(i), onClickListener);
            } else {
                viewGroup.getChildAt(i).setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * New params on every bind pin the quote box to the parent's top and end edges, replacing
     * whatever params a previous bind left.
     */
    private void buildReferenceLayout(MessageWrapper itemData) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        ll_reference_container.setLayoutParams(params);
        // No loaded reference message but a non-empty refMessageId means the quoted message is
        // gone, so the sender name is filled from refSenderId and a fixed placeholder text is
        // shown instead of content.
        if (itemData.getReferenceMessage() == null) {
            if (itemData.getMessage() != null && !TextUtils.isEmpty(itemData.getMessage().getRefMessageId())) {
                ll_reference_container.setVisibility(View.VISIBLE);
                CompositeInfoController.getInstance().fitView(itemView.getContext(), itemData.getMessage().getRefSenderId(), tv_reference_name, TargetValue.VCARD_NAME);
                buildDeleteOrCancelLayout("此消息已删除");
            } else {
                ll_reference_container.setVisibility(View.GONE);
            }
        } else {
            ll_reference_container.setVisibility(View.VISIBLE);
            BaseMessage referenceMessage = itemData.getReferenceMessage();
            CompositeInfoController.getInstance().fitView(itemView.getContext(), referenceMessage.getSender(), tv_reference_name, TargetValue.VCARD_NAME);
            // A withdrawn message is checked before its type, so a withdrawn image or file shows
            // only the placeholder text.
            if (referenceMessage.isCanceled()) {
                buildDeleteOrCancelLayout("此消息已撤回");
            } else if (referenceMessage instanceof TextMessage || referenceMessage instanceof RichTextMessage) {
                buildTextLayout(itemData, referenceMessage);
            } else if (referenceMessage instanceof EmoticonMessage) {
                buildEmoticonLayout((EmoticonMessage) referenceMessage);
            } else if (referenceMessage instanceof ImageMessage) {
                buildImageLayout((ImageMessage) referenceMessage);
            } else if (referenceMessage instanceof VideoMessage) {
                buildVideoLayout((VideoMessage) referenceMessage);
            } else if (referenceMessage instanceof VoiceMessage) {
                buildVoiceLayout((VoiceMessage) referenceMessage);
            } else if (referenceMessage instanceof FileMessage) {
                // Any other message type leaves the box visible with just the sender name and no
                // index-1 view.
                buildFileLayout((FileMessage) referenceMessage);
            }
        }
    }

    /**
     * Adds a file card with name, size, type icon and expiry text; what a tap does is decided here
     * at bind time, not when the user taps.
     */
    private void buildFileLayout(final FileMessage referenceMessage) {
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_reference_file, ll_reference_container, false);
        view.setClickable(true);
        view.setFocusable(true);
        DrawableCompat.setTint(view.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_me));
        ((TextView) view.findViewById(R.id.file_name)).setText(referenceMessage.getName());
        ((TextView) view.findViewById(R.id.file_size)).setText(FileUtils.convertSize(referenceMessage.getSize()));
        ((ImageView) view.findViewById(R.id.file_icon)).setImageResource(FileUtils.matchFileIconID(itemView.getContext(), referenceMessage.getName(), R.drawable.gzb_file));
        ((TextView) view.findViewById(R.id.file_expire_date)).setText(fileExpireDateString);

        ((TextView) view.findViewById(R.id.file_name)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        ((TextView) view.findViewById(R.id.file_size)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        ((TextView) view.findViewById(R.id.file_expire_date)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(view, params);
        // With online preview on, a tap only calls openOnlinePreview, whether or not the file is
        // local.
        if (mChattingPresenter.isOnlinePreviewEnable()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChattingPresenter.openOnlinePreview(referenceMessage);
                }
            };
            setClickListener((ViewGroup) view, onClickListener);
        } else {
            File file = new File(referenceMessage.getPath());
            // The local copy counts as complete only when its byte length equals the message's
            // recorded size; a partial download, e.g. 400 of 1000 bytes, goes to the download
            // manager instead.
            if (file.exists() && file.length() == referenceMessage.getSize()) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = FileManageUtils.getMIMEType(file);
                        // Only the exact MIME type "video/mp4" opens the video viewer; other audio
                        // types open the player and everything else goes to openFileByType.
                        if (TextUtils.equals(type, "video/mp4")) {
                            VideoViewerActivity.startActivity(itemView.getContext(), file.getAbsolutePath(), "", "", referenceMessage.getId(), "", false, true);
                        } else if (FileManageUtils.isAudioFileType(type) && referenceMessage != null) {
                            PlayerActivity.startActivity(itemView.getContext(), file.getName(), file.getAbsolutePath(), referenceMessage.getId());
                        } else {
                            FileManageUtils.openFileByType(itemView.getContext(), file);
                        }
                    }
                };
                setClickListener((ViewGroup) view, onClickListener);
            } else {
                setClickListener((ViewGroup) view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileDownloadManagerActivity.startActivity(itemView.getContext(), referenceMessage.getId());
                    }
                });
            }
        }
    }

    /**
     * Adds a voice bubble whose width tracks the recording length and whose icon uses the holder's
     * shared animation.
     */
    private void buildVoiceLayout(final VoiceMessage referenceMessage) {
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_reference_voice, ll_reference_container, false);
        ImageView chat_msg_voice = view.findViewById(R.id.chat_msg_voice);
        chat_msg_voice.setImageDrawable(drawable);
        DrawableCompat.setTint(view.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_me));
        int minLength = itemView.getResources().getDimensionPixelSize(R.dimen.dim_50_dp);
        int maxLength = itemView.getResources().getDimensionPixelSize(R.dimen.dim_215_dp);
        int offset = itemView.getResources().getDimensionPixelSize(R.dimen.dim_3_dp);
        String content = String.valueOf(referenceMessage.getLength()) + "\"";
        ((TextView) view.findViewById(R.id.chat_voice_length)).setText(content);
        ((TextView) view.findViewById(R.id.chat_voice_length)).setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bubble width grows with the voice length, capped at maxLength
        int length = minLength + (offset * referenceMessage.getLength());
        if (length > maxLength)
            length = maxLength;
        layoutParams.width = length;
        view.setLayoutParams(layoutParams);
        // The width is passed again in the LinearLayout params because addView uses these params,
        // not the ones set on the view just above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                length,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(view, params);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy named after the message id in the voice directory is tried first, then
                // the message's own path; each must be non-empty and getResult() must be 0 before
                // playback.
                File file = new File(AppDirectory.getVoiceDirectory(), referenceMessage.getId() + ".amr");
                File sendFile = new File(referenceMessage.getPath());
                if (file.exists() && file.length() > 0 && referenceMessage.getResult() == 0) {
                    // The tag records which message is playing so a later rebind of this row can
                    // restart or stop the animation.
                    ll_reference_container.setTag(referenceMessage.getId());
                    mChattingPresenter.playVoice(referenceMessage);
                } else if (sendFile.exists() && sendFile.length() > 0 && referenceMessage.getResult() == 0) {
                    ll_reference_container.setTag(referenceMessage.getId());
                    mChattingPresenter.playVoice(referenceMessage);
                } else if (referenceMessage.getProcess() != 1 && referenceMessage.getProcess() != 2) {
                    mChattingPresenter.downloadVoiceFile(referenceMessage);
                } else {
                    GzbToastUtils.show(v.getContext(), v.getContext().getString(R.string.voice_file_downloading), 0);
                }
            }
        };
        setClickListener((ViewGroup) view, onClickListener);
        if (chat_msg_voice.getDrawable() instanceof AnimationDrawable) {
            // Only the row whose tag matches this message touches the animation; when the status
            // is anything but PLAYING the tag is cleared and the icon returns to frame 0.
            if (Objects.equals(ll_reference_container.getTag(), referenceMessage.getId())) {
                AnimationDrawable voiceDrawable = ((AnimationDrawable) chat_msg_voice.getDrawable());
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
    }

    /**
     * Adds a video thumbnail, preferring a local thumbnail file and falling back to its URL,
     * bounded by the base class's min and max thumbnail sizes.
     */
    private void buildVideoLayout(final VideoMessage referenceMessage) {
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_reference_video, ll_reference_container, false);
        DrawableCompat.setTint(view.getBackground(), SkinManager.getInstance().getColor(R.color.color_dialog_box_me));

        if (!TextUtils.isEmpty(referenceMessage.getThumbnailPath())) {
            loadThumbnailByFile(referenceMessage.getThumbnailWidth(), referenceMessage.getThumbnailHeight(), mMinThumbnailSize, mMaxThumbnailSize, referenceMessage.getThumbnailPath(), ((ImageView) view.findViewById(R.id.thumbnail_view)));
        } else {
            loadThumbnailByUrl(referenceMessage.getThumbnailWidth(), referenceMessage.getThumbnailHeight(), mMinThumbnailSize, mMaxThumbnailSize, referenceMessage.getThumbnailUrl(), ((ImageView) view.findViewById(R.id.thumbnail_view)));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(view, params);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ongoing call blocks opening the video: a toast is shown and nothing else
                // happens.
                if (mChattingPresenter.isOnCall()) {
                    GzbToastUtils.show(v.getContext(), R.string.qx_callisbusy_tryitlater, 1);
                    return;
                }
                if (mChattingPresenter.isOnlinePreviewEnable()) {
                    mChattingPresenter.openOnlinePreview(referenceMessage);
                } else {
                    String path = referenceMessage.getPath();
                    File file = new File(path);
                    // A local path is passed only when getResult() is 0, process is 3 and the file
                    // exists; otherwise an empty path and the file id are passed.
                    if (referenceMessage.getResult() == 0 && referenceMessage.getProcess() == 3 && file.exists()) {
                        VideoViewerActivity.startActivity(v.getContext(), referenceMessage.getPath(), "", "", referenceMessage.getId(), referenceMessage.getFileId(), false);
                    } else {
                        VideoViewerActivity.startActivity(v.getContext(), "", "", "", referenceMessage.getId(), referenceMessage.getFileId(), false);
                    }
                }
            }
        };
        setClickListener((ViewGroup) view, onClickListener);
    }

    /**
     * Adds an image thumbnail masked by a bubble-shaped bitmap, which is decoded from resources on
     * every bind.
     */
    private void buildImageLayout(final ImageMessage referenceMessage) {
        Bitmap chatFromBubble = BitmapFactory.decodeResource(ll_reference_container.getResources(), R.drawable.gzb_chatfrom_bg_n);
        MaskImageView contentLayout = (MaskImageView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_reference_image, ll_reference_container, false);
        contentLayout.setMaskBitmap(chatFromBubble);
        if (!TextUtils.isEmpty(referenceMessage.getThumbnailPath())) {
            loadThumbnailByFile(referenceMessage.getWidth(), referenceMessage.getHeight(), mMinThumbnailSize, mMaxThumbnailSize, referenceMessage.getThumbnailPath(), contentLayout);
        } else {
            loadThumbnailByUrl(referenceMessage.getWidth(), referenceMessage.getHeight(), mMinThumbnailSize, mMaxThumbnailSize, ((ImageMessage) referenceMessage).getUrl(), contentLayout);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(contentLayout, params);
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
        // The listener goes on the whole reference container, sender name included, not just on
        // the image.
        setClickListener(ll_reference_container, onClickListener);
    }

    /**
     * Adds an emoticon view that shows the GIF only when the path is non-empty and the file
     * exists; it sets no click listener, so the container keeps the null listener set in
     * onBindViewHolder.
     */
    private void buildEmoticonLayout(EmoticonMessage referenceMessage) {
        FrameLayout contentLayout = (FrameLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_reference_emotion, ll_reference_container, false);
        if (!TextUtils.isEmpty(referenceMessage.getPath())) {
            File file = new File(referenceMessage.getPath());
            if (file.exists()) {
                // The background is removed only when the GIF is shown; without a local file the
                // inflated background stays.
                contentLayout.setBackground(null);
                ((GifImageView) contentLayout.findViewById(R.id.progress_view)).setImageURI(Uri.fromFile(file));
                contentLayout.findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(contentLayout, params);
    }

    /**
     * Adds the quoted text, following the same rules as the main text: a prepared CharSequence in
     * getReferenceObj() first, otherwise trimmed content for display and untrimmed content for the
     * preview.
     */
    private void buildTextLayout(MessageWrapper itemData, final BaseMessage referenceMessage) {
        TextView contentLayout = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_reference_text, ll_reference_container, false);
        contentLayout.setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        CharSequence content;
        if (referenceMessage instanceof TextMessage) {
            if (itemData.getReferenceObj() != null && itemData.getReferenceObj() instanceof CharSequence) {
                contentLayout.setText((CharSequence) itemData.getReferenceObj());
                content = (CharSequence) itemData.getReferenceObj();
            } else {
                contentLayout.setText(((TextMessage) referenceMessage).getContent().trim());
                content = ((TextMessage) referenceMessage).getContent();
            }
        } else {
            CharSequence charSequence = ((RichTextMessage) referenceMessage).buildContent();
            contentLayout.setText(charSequence);
            content = charSequence;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(contentLayout, params);
        CharSequence value = content;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same double-tap rule as the main text, sharing the same lastClickTime, applied
                // to the whole reference container.
                if (lastClickTime > 0 && (System.currentTimeMillis() - lastClickTime) < ViewConfiguration.getDoubleTapTimeout()) {
                    if (value != null) {
                        TextMessagePreviewActivity.startActivity(itemView.getContext(), value);
                    }
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            }
        };
        setClickListener(ll_reference_container, onClickListener);
    }

    /**
     * Adds a plain text line with the given text in the quoted-text style; used when the quoted
     * message is missing or withdrawn, and it sets no click listener.
     */
    private void buildDeleteOrCancelLayout(String text) {
        TextView contentLayout = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_reference_text, ll_reference_container, false);
        contentLayout.setTextColor(ColorUtils.getColorWithAlpha(0.8f, SkinManager.getInstance().getColor(R.color.color_dialog_text_me)));
        contentLayout.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemView.getResources().getDimensionPixelSize(R.dimen.dim_10_dp);
        ll_reference_container.addView(contentLayout, params);
    }

    /**
     * Builds the link card for a text message's attached function and replaces any card left from
     * an earlier bind.
     */
    private void buildAttachFunctionLayout(final TextMessage.AttachedFunctionMessage message) {
        View content = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_attach_function, fl_attach_function_layout, false);
        DrawableCompat.setTint(content.getBackground(), Color.parseColor("#1A77C5"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageView pic_view = content.findViewById(R.id.pic_view);
        TextView title_text = content.findViewById(R.id.title_text);
        TextView desc_text = content.findViewById(R.id.desc_text);
        TextView name_text = content.findViewById(R.id.name_text);
        View division = content.findViewById(R.id.division);
        title_text.setTextColor(Color.parseColor("#F1F1F1"));
        dynamicAddView(desc_text, "textColor", R.color.color_dialog_paratext_me);
        dynamicAddView(name_text, "textColor", R.color.color_dialog_paratext_me);
        dynamicAddView(division, "background", R.color.color_bubble_line_me);
        GlideUtils.loadSmallImage(itemView.getContext(), message.getPicUrl(), pic_view, false, com.jm.gzb.R.drawable.icon_webxh);
        title_text.setText(message.getTitle());
        desc_text.setText(message.getDesc());
        name_text.setText(message.getName());
        content.setClickable(true);
        // One listener opens the card's URL and is set on the card and each of its child views, so
        // a tap anywhere on the card opens it.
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
        // Clearing first keeps exactly one card in the frame when the holder is rebound.
        fl_attach_function_layout.removeAllViews();
        fl_attach_function_layout.addView(content, params);
    }
}
