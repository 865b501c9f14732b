package com.jm.gzb.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jm.gzb.R;
import com.jm.gzb.search.ui.adapter.SearchResultAdapter;
import com.jm.gzb.search.ui.model.ISearchManager;
import com.jm.gzb.search.ui.model.SearchWrapper;
import com.jm.gzb.skin.base.SkinBaseRecyclerViewHolder;
import com.jm.toolkit.manager.search.entity.SearchContactResult;
import com.jm.toolkit.manager.search.entity.SearchMessageResult;
import com.jm.toolkit.manager.search.entity.SearchNodeUserResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchResultAdapterTest {

    private final List<SearchWrapper> wrappers = new ArrayList<>();
    private final List<SearchWrapper> clicked = new ArrayList<>();

    private final ISearchManager manager = new ISearchManager() {
        public List<SearchWrapper> getSearchWrappers() { return wrappers; }
        public String getKeyWord() { return "an"; }
        public void onItemClick(SearchWrapper wrapper) { clicked.add(wrapper); }
        public void onItemLongClick(SearchWrapper wrapper) { }
        public void onAvatarClick(SearchWrapper wrapper) { }
    };

    private View bind(SearchResultAdapter adapter, FrameLayout parent, int position) {
        SkinBaseRecyclerViewHolder<SearchWrapper> holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void userMessageAndContactResultsAreBoundIntoTheirRows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SearchNodeUserResult.UserBean user = new SearchNodeUserResult.UserBean();
        user.setName("Anna");
        user.setOrg("Sales");
        user.setPosition("Lead");
        SearchWrapper userRow = new SearchWrapper();
        userRow.setUserBean(user);

        SearchMessageResult message = new SearchMessageResult();
        message.setSessionId("9@chatroom");
        message.setShowText("plan for Anna");
        SearchWrapper messageRow = new SearchWrapper();
        messageRow.setSearchMessageResult(message);
        messageRow.setTime("09:30");

        SearchContactResult contact = new SearchContactResult();
        contact.setId("5@user");
        contact.setType(0);
        SearchWrapper contactRow = new SearchWrapper();
        contactRow.setSearchContactResult(contact);

        wrappers.add(userRow);
        wrappers.add(messageRow);
        wrappers.add(contactRow);
        SearchResultAdapter adapter = new SearchResultAdapter(activity, manager);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(3, adapter.getItemCount());

        View row = bind(adapter, parent, 0);
        assertEquals("Anna", text(row, android.R.id.title));
        assertEquals("Sales : Lead", text(row, R.id.description_text));

        row = bind(adapter, parent, 1);
        assertEquals("09:30", text(row, R.id.sub_title));
        assertEquals("plan for Anna", text(row, R.id.description_text));
        row.performClick();
        assertEquals(messageRow, clicked.get(0));

        // a contact without extra info is named in the centred title; the name lookup needs the
        // server, so the title stays empty
        row = bind(adapter, parent, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_center_title).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(android.R.id.title).getVisibility());
    }

    @Test
    public void messageRowReboundToAResultWithoutTextShowsNoOldText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (String showText : new String[]{"plan for Anna", null}) {
            SearchMessageResult message = new SearchMessageResult();
            message.setSessionId("9@chatroom");
            message.setShowText(showText);
            SearchWrapper row = new SearchWrapper();
            row.setSearchMessageResult(message);
            wrappers.add(row);
        }
        SearchResultAdapter adapter = new SearchResultAdapter(activity, manager);
        SkinBaseRecyclerViewHolder<SearchWrapper> holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.description_text));
    }

    @Test
    public void userWithoutOrgIsNamedInTheCentredTitle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SearchNodeUserResult.UserBean user = new SearchNodeUserResult.UserBean();
        user.setName("Bo");
        SearchWrapper userRow = new SearchWrapper();
        userRow.setUserBean(user);
        wrappers.add(userRow);
        View row = bind(new SearchResultAdapter(activity, manager), new FrameLayout(activity), 0);
        assertEquals("Bo", text(row, R.id.tv_center_title));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.description_text).getVisibility());
    }
}
