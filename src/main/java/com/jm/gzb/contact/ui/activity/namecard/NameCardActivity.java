package com.jm.gzb.contact.ui.activity.namecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.organization.entity.VCard;

/**
 * A user's card: the name and mobile number from the directory, or the jid until they arrive.
 */
public class NameCardActivity extends AppCompatActivity {

    public static final String EXTRA_JID = "EXTRA_JID";

    private TextView mView;

    public static void startActivity(Context context, String jid) {
        Intent intent = new Intent(context, NameCardActivity.class);
        intent.putExtra(EXTRA_JID, jid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new TextView(this);
        String jid = getIntent().getStringExtra(EXTRA_JID);
        mView.setText(jid);
        setContentView(mView);
        JMToolkit.instance().getOrgManager().getVCard(jid, true, new IJMCallback<VCard, JMResult>() {
            @Override
            public void onSuccess(final VCard result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.setText(result.getName() + "\n" + (result.getMobile() == null ? "" : result.getMobile()));
                    }
                });
            }

            @Override
            public void onError(JMResult error) {
            }
        });
    }
}
