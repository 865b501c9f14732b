package com.jm.gzb.chatting.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.gzb.utils.OrgTools.CompositeInfoController;
import com.jm.gzb.utils.OrgTools.TargetValue;
import com.jm.toolkit.JMToolkit;

/**
 * The chat with one session (a user, chat room, official account, ...), titled with its name.
 */
public class ChattingActivity extends AppCompatActivity {

    public static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";

    public static String currentSession;

    private static ChattingActivity sOnScreen;

    /**
     * The session of the chat on screen, or null.
     */
    public static String currentSession() {
        return currentSession;
    }

    public static void startActivity(Context context, String sessionId) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSession = getIntent().getStringExtra(EXTRA_SESSION_ID);
        TextView title = new TextView(this);
        title.setText(currentSession);
        setContentView(title);
        CompositeInfoController.getInstance().fitView(this, currentSession, title, nameTarget(currentSession));
    }

    private static TargetValue nameTarget(String sessionId) {
        switch (JMToolkit.instance().getSystemManager().getJidType(sessionId)) {
            case 1:
                return TargetValue.CHATROOM_NAME;
            case 2:
                return TargetValue.PUBLICACCOUNT_NAME;
            case 3:
                return TargetValue.WEBAPP_NAME;
            case 7:
                return TargetValue.LOCAL_CONTACTS_NAME;
            default:
                return TargetValue.VCARD_NAME;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sOnScreen = this;
        currentSession = getIntent().getStringExtra(EXTRA_SESSION_ID);
    }

    @Override
    protected void onDestroy() {
        CompositeInfoController.getInstance().release(this);
        if (sOnScreen == this) {
            sOnScreen = null;
            currentSession = null;
        }
        super.onDestroy();
    }
}
