package com.jm.gzb.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jm.gzb.R;
import com.jm.gzb.chatting.presenter.ChattingPresenter;
import com.jm.gzb.chatting.ui.activity.ChattingActivity;
import com.jm.gzb.chatting.ui.adapter.holder.TextReceiveViewHolder;
import com.jm.gzb.chatting.ui.adapter.holder.TextSendViewHolder;
import com.jm.gzb.chatting.ui.model.MessageWrapper;
import com.jm.toolkit.manager.message.entity.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextViewHolderTest {

    private static TextMessage text(String content) {
        TextMessage message = new TextMessage();
        message.setId("m1");
        message.setSender("7@user");
        message.setSession("7@user");
        message.setTime(System.currentTimeMillis());
        message.setContent(content);
        return message;
    }

    @Test
    public void sentTextShowsTrimmedWithLinksAndLongPressCopies() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ChattingPresenter presenter = new ChattingPresenter(activity, "7@user");
        TextSendViewHolder holder = TextSendViewHolder.from(activity, presenter);
        holder.onBindViewHolder(MessageWrapper.from(text("  see https://example.org now "), activity, 0), 0);

        TextView content = holder.itemView.findViewById(R.id.tv_content);
        assertEquals("see https://example.org now", content.getText().toString());
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org", links[0].getURL());
        // no quote: the reference block stays hidden
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ll_reference_container).getVisibility());

        holder.itemView.findViewById(R.id.cl_content_container).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("  see https://example.org now ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void leavingASecondChatKeepsTheFirstAsCurrent() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<ChattingActivity> first = Robolectric.buildActivity(ChattingActivity.class,
                new Intent(app, ChattingActivity.class).putExtra(ChattingActivity.EXTRA_SESSION_ID, "7@user")).setup().pause();
        ActivityController<ChattingActivity> second = Robolectric.buildActivity(ChattingActivity.class,
                new Intent(app, ChattingActivity.class).putExtra(ChattingActivity.EXTRA_SESSION_ID, "8@user")).setup();
        second.pause();
        first.resume();
        second.stop().destroy();
        assertEquals("7@user", ChattingActivity.currentSession());
    }

    @Test
    public void reboundSentTextShowsOneLinkCard() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextSendViewHolder holder = TextSendViewHolder.from(activity, new ChattingPresenter(activity, "7@user"));
        TextMessage message = text("see the card");
        TextMessage.AttachedFunctionMessage card = new TextMessage.AttachedFunctionMessage();
        card.setTitle("Card");
        message.setAttachedMessage(card);
        holder.onBindViewHolder(MessageWrapper.from(message, activity, 0), 0);
        holder.onBindViewHolder(MessageWrapper.from(message, activity, 0), 0);

        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.fl_attach_function_layout)).getChildCount());
    }

    @Test
    public void receivedTextQuotingADeletedMessageShowsThePlaceholderOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextReceiveViewHolder holder = TextReceiveViewHolder.from(activity, new ChattingPresenter(activity, "7@user"));
        TextMessage message = text("reply");
        message.setRefMessageId("gone");
        message.setRefSenderId("8@user");
        MessageWrapper wrapper = MessageWrapper.from(message, activity, 0);
        holder.onBindViewHolder(wrapper, 0);
        holder.onBindViewHolder(wrapper, 0);

        LinearLayout quote = holder.itemView.findViewById(R.id.ll_reference_container);
        assertEquals(View.VISIBLE, quote.getVisibility());
        // the name header and one placeholder, however often the row is bound
        assertEquals(2, quote.getChildCount());
        assertTrue(((TextView) quote.getChildAt(1)).getText().length() > 0);
        assertEquals("reply", ((TextView) holder.itemView.findViewById(R.id.tv_content)).getText().toString());
    }
}
