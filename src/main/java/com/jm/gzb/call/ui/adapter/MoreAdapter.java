package com.jm.gzb.call.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.gzb.R;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.SipPhoneCall;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of the in-call "more" pop-up, one per view id; a tap reports the id.
 */
public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ButtonHolder> {

    public interface AdapterInterface {
        void onClickConfControlBtn(int id);
    }

    private List<Integer> mIds;
    private AdapterInterface mAdapterInterface;

    public MoreAdapter(List<Integer> ids, AdapterInterface adapterInterface) {
        mIds = ids == null ? new ArrayList<Integer>() : ids;
        mAdapterInterface = adapterInterface;
    }

    public void setAdapterInterface(AdapterInterface adapterInterface) {
        mAdapterInterface = adapterInterface;
    }

    public RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    public void setIdsList(List<Integer> ids) {
        mIds = ids;
        notifyDataSetChanged();
    }

    /**
     * Redraws the record button for the current call's recording state.
     */
    public void setRecordViewStatus() {
        int index = mIds.indexOf(R.id.btnRecord);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public ButtonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new ButtonHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonHolder holder, int position) {
        final int id = mIds.get(position);
        TextView view = (TextView) holder.itemView;
        view.setId(id);
        if (id == R.id.btnRecord) {
            SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
            boolean recording = call != null && call.getRecorder().isRecording();
            view.setText(recording ? R.string.call_record_stop : R.string.call_record);
        } else if (id == R.id.btnRemoteTv) {
            view.setText(R.string.cast_screen);
        }
        view.setOnClickListener(v -> {
            if (mAdapterInterface != null) {
                mAdapterInterface.onClickConfControlBtn(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIds.size();
    }

    static class ButtonHolder extends RecyclerView.ViewHolder {
        ButtonHolder(TextView view) {
            super(view);
        }
    }
}
