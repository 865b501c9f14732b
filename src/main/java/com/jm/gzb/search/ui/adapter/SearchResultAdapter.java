/*
 * Feeds search results from an ISearchManager into a RecyclerView and picks one of several row
 * holders for each position. getItemViewType looks at the SearchWrapper at a position and checks,
 * in order, for a user bean, a message result, and then a contact result's own type.
 * onCreateViewHolder maps that kind to a holder and falls back to the generic contact row for
 * anything unmapped. onBindViewHolder hands each holder the wrapper at its position. Every holder
 * sends clicks, long clicks and, where present, avatar clicks back to the same manager. The
 * adapter keeps no copy of the results, so the manager's list must stay in step with count, type
 * and bind calls unless the adapter is notified.
 */
package com.jm.gzb.search.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.gzb.R;
import com.jm.gzb.search.ui.adapter.holder.SearchMoreContactViewHolder;
import com.jm.gzb.search.ui.adapter.holder.SearchMoreMessageViewHolder;
import com.jm.gzb.search.ui.model.ISearchManager;
import com.jm.gzb.search.ui.model.SearchWrapper;
import com.jm.gzb.skin.base.SkinBaseRecyclerViewHolder;
import com.jm.gzb.utils.FileUtils;
import com.jm.gzb.utils.OrgTools.CompositeInfoController;
import com.jm.gzb.utils.OrgTools.IFitWrapperListener;
import com.jm.gzb.utils.OrgTools.TargetValue;
import com.jm.gzb.utils.glide.GlideUtils;
import com.jm.gzb.utils.time.MessageDateFormat;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.conversation.entity.ConversationGrouping;
import com.jm.toolkit.manager.organization.entity.SimpleVCard;
import com.jm.toolkit.manager.search.entity.SearchContactResult;
import com.jm.toolkit.manager.search.entity.SearchMessageResult;
import com.jm.toolkit.manager.search.entity.SearchNodeUserResult;

import java.util.List;

/**
 * Holders are created per view type, but all of them read data through searchManager at bind time.
 * The adapter's own state is only the context, a lazily built layout manager and the showMore
 * flag.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SkinBaseRecyclerViewHolder<SearchWrapper>> {
    /**
     * Used both to inflate every holder layout and to build the layout manager.
     */
    private Context mContext;
    /**
     * Created on first request by getLinearLayoutManager and then reused.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Returned by getItemViewType when no wrapper field decides the kind. onCreateViewHolder has
     * no case for it, so it falls through to the generic ItemViewHolder.
     */
    private static final int ITEM_TYPE = 100;
    /**
     * Kinds for the two trailing rows that exist only while showMore is set; they sit at positions
     * size and size + 1, after the result rows.
     */
    private static final int MORE_CONTACT_TYPE = 101;
    private static final int MORE_MESSAGE_TYPE = 102;
    /**
     * Kind for wrappers that carry a user bean. It must not equal any contact-result type, because
     * getItemViewType also returns those types directly as view types.
     */
    private static final int TYPE_NODE_USER = 131073; // 成员 0x20001
    /**
     * Kind for wrappers that carry a message result; the same no-collision rule as TYPE_NODE_USER
     * applies.
     */
    private static final int TYPE_MESSAGE = 131074;
    //数据支撑
    private ISearchManager searchManager;
    //展示更多
    private boolean showMore;

    /**
     * Stores the manager without querying it, so results are read fresh on each count, type and
     * bind call.
     */
    public SearchResultAdapter(Context context, ISearchManager searchPresenter) {
        mContext = context;
        this.searchManager = searchPresenter;
    }

    /**
     * 更多
     *
     * @param showMore 未使用，始终不显示更多
     */
    public SearchResultAdapter(Context context, ISearchManager searchPresenter, boolean showMore) {
        mContext = context;
        this.searchManager = searchPresenter;
        this.showMore = false;
    }

    /**
     * Builds one LinearLayoutManager from mContext on the first call and returns that same
     * instance on every later call, so callers should attach it to a single RecyclerView.
     */
    public LinearLayoutManager getLinearLayoutManager() {
        if (mLinearLayoutManager == null) {
            mLinearLayoutManager = new LinearLayoutManager(mContext);
        }
        return mLinearLayoutManager;
    }

    /**
     * View type 11 only comes from a contact result whose type is 11, and it gives the
     * conversation-group row. The two "more" types and the user and message constants have their
     * own holders. Every other value, including ITEM_TYPE and contact types such as 0, 1, 2, 5 or
     * 7, leaves the holder null and is handled below.
     */
    @Override
    public SkinBaseRecyclerViewHolder<SearchWrapper> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SkinBaseRecyclerViewHolder<SearchWrapper> skinBaseRecyclerViewHolder = null;
        switch (viewType) {
            case 11:
                skinBaseRecyclerViewHolder = ConversationGroupViewHolder.from(mContext, searchManager);
                break;
            case MORE_CONTACT_TYPE:
                skinBaseRecyclerViewHolder = SearchMoreContactViewHolder.from(mContext);
                break;
            case MORE_MESSAGE_TYPE:
                skinBaseRecyclerViewHolder = SearchMoreMessageViewHolder.from(mContext);
                break;
            case TYPE_NODE_USER:
                skinBaseRecyclerViewHolder = UserNodeItemViewHolder.from(mContext, searchManager);
                break;
            case TYPE_MESSAGE:
                skinBaseRecyclerViewHolder = MessageItemViewHolder.from(mContext, searchManager);
                break;
        }
        // Ensures a non-null holder for any view type that no case above matched.
        if (skinBaseRecyclerViewHolder == null) {
            skinBaseRecyclerViewHolder = ItemViewHolder.from(mContext, searchManager);
        }
        return skinBaseRecyclerViewHolder;
    }

    /**
     * With showMore set and three wrappers, positions 0 to 2 are classified from their wrappers,
     * position 3 returns MORE_CONTACT_TYPE and position 4 returns MORE_MESSAGE_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (showMore) {
            //获得实现更多的搜索 如果是最一行那么返回更多类型
            if (position >= searchManager.getSearchWrappers().size()) {
                if (position == searchManager.getSearchWrappers().size()) {

                    return MORE_CONTACT_TYPE;
                } else {
                    return MORE_MESSAGE_TYPE;
                }
            } else {
                SearchWrapper wrapper = searchManager.getSearchWrappers().get(position);
                // The user bean is checked first, so a wrapper that holds both a user bean and a
                // contact result becomes a user row.
                if (wrapper.getUserBean() != null) {
                    return TYPE_NODE_USER;
                } else if (wrapper.getSearchMessageResult() != null) {
                    return TYPE_MESSAGE;
                }
                // The contact type is passed straight through as the view type, which is how 11
                // reaches the conversation-group case in onCreateViewHolder.
                if (wrapper.getSearchContactResult() != null) {
                    return wrapper.getSearchContactResult().getType();
                }
            }
        }
        // When showMore is off, the item count equals the list size, so every position indexes a
        // real wrapper and the same classification is repeated here. With showMore set, a result
        // row whose wrapper has none of the three fields skips this block and becomes ITEM_TYPE.
        if (getItemCount() == searchManager.getSearchWrappers().size()) {
            SearchWrapper wrapper = searchManager.getSearchWrappers().get(position);
            if (wrapper.getUserBean() != null) {
                return TYPE_NODE_USER;
            } else if (wrapper.getSearchMessageResult() != null) {
                return TYPE_MESSAGE;
            }
            if (wrapper.getSearchContactResult() != null) {
                return wrapper.getSearchContactResult().getType();
            }
        }
        // Reached for a wrapper with no user bean, message result or contact result. The generic
        // holder then hides its sub title and description.
        return ITEM_TYPE;
    }

    /**
     * Result holders all receive the wrapper at the same position. The two "more" holders first
     * receive the current keyword from the manager and then bind with null data, because their
     * rows have no wrapper of their own.
     */
    @Override
    public void onBindViewHolder(@NonNull SkinBaseRecyclerViewHolder<SearchWrapper> holder, int position) {
        if (holder instanceof ItemViewHolder) {
            holder.onBindViewHolder(searchManager.getSearchWrappers().get(position), position);
        } else if (holder instanceof MessageItemViewHolder) {
            holder.onBindViewHolder(searchManager.getSearchWrappers().get(position), position);
        } else if (holder instanceof UserNodeItemViewHolder) {
            holder.onBindViewHolder(searchManager.getSearchWrappers().get(position), position);
        } else if (holder instanceof ConversationGroupViewHolder) {
            holder.onBindViewHolder(searchManager.getSearchWrappers().get(position), position);
        } else if (holder instanceof SearchMoreContactViewHolder) {
            ((SearchMoreContactViewHolder) holder).setKeyWord(searchManager.getKeyWord());
            // Null is passed because this position lies past the result list; calling
            // get(position) here would go out of range.
            holder.onBindViewHolder(null, position);
        } else if (holder instanceof SearchMoreMessageViewHolder) {
            ((SearchMoreMessageViewHolder) holder).setKeyWord(searchManager.getKeyWord());
            holder.onBindViewHolder(null, position);
        }
    }


    /**
     * Returns zero while no manager is set. Otherwise it returns the result count, plus two when
     * showMore adds the contact and message "more" rows. Example: five wrappers give 5, or 7 with
     * showMore.
     */
    @Override
    public int getItemCount() {
        if (searchManager == null) {
            return 0;
        }
        if (showMore) {
            return searchManager.getSearchWrappers().size() + 2;
        }
        return searchManager.getSearchWrappers().size();
    }

    /**
     * Row for a conversation group. It shows a title plus up to four session avatars in a shared
     * container, both filled from the callback that resolves the contact result id.
     */
    private static class ConversationGroupViewHolder extends SkinBaseRecyclerViewHolder<SearchWrapper> {
        TextView tv_center_title;
        ConstraintLayout cl_avatar_container;
        ImageView iv_avatar_1, iv_avatar_2, iv_avatar_3, iv_avatar_4;
        ISearchManager searchManager;
        View v_line;

        /**
         * All child views are looked up before setUpSkin runs, so the skin registration receives
         * the real views.
         */
        public ConversationGroupViewHolder(@NonNull View itemView, ISearchManager searchManager) {
            super(itemView);
            tv_center_title = itemView.findViewById(R.id.tv_center_title);
            cl_avatar_container = itemView.findViewById(R.id.cl_avatar_container);
            iv_avatar_1 = itemView.findViewById(R.id.iv_avatar_1);
            iv_avatar_2 = itemView.findViewById(R.id.iv_avatar_2);
            iv_avatar_3 = itemView.findViewById(R.id.iv_avatar_3);
            iv_avatar_4 = itemView.findViewById(R.id.iv_avatar_4);
            v_line = itemView.findViewById(R.id.v_line);
            this.searchManager = searchManager;

            setUpSkin();
        }

        /**
         * Inflates the group layout with no parent; RecyclerView supplies layout params when it
         * attaches the view.
         */
        static ConversationGroupViewHolder from(Context context, ISearchManager searchManager) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_search_conversation_group_item, null);
            return new ConversationGroupViewHolder(view, searchManager);
        }

        /**
         * Reached only through view type 11, which getItemViewType returns only from a non-null
         * contact result, so getSearchContactResult() is non-null here. The title and avatars are
         * filled only when the callback delivers a ConversationGrouping; any other object leaves
         * the row as it was previously bound.
         */
        @Override
        public void onBindViewHolder(final SearchWrapper searchWrapper, int position) {
            super.onBindViewHolder(searchWrapper, position);
            CompositeInfoController.getInstance().fitWrapper(itemView.getContext(), searchWrapper.getSearchContactResult().getId(), tv_center_title, new IFitWrapperListener<TextView>() {
                @Override
                public void onFit(TextView textView, Object o) {
                    if (o instanceof ConversationGrouping) {
                        textView.setText(((ConversationGrouping) o).getName());
                        List<String> sessions = ((ConversationGrouping) o).getSessions();
                        // All four avatars are hidden first because holders are recycled, and a
                        // group with fewer sessions must not keep avatars from an earlier row.
                        // Example: two sessions show avatars 1 and 2 and leave 3 and 4 gone.
                        iv_avatar_1.setVisibility(View.GONE);
                        iv_avatar_2.setVisibility(View.GONE);
                        iv_avatar_3.setVisibility(View.GONE);
                        iv_avatar_4.setVisibility(View.GONE);
                        // Sessions fill the four slots in order. The break after the fourth slot
                        // ends the loop, so further sessions get no avatar.
                        for (int i = 0; i < sessions.size(); i++) {
                            if (i == 0) {
                                fitImageView(iv_avatar_1, sessions.get(i));
                            } else if (i == 1) {
                                fitImageView(iv_avatar_2, sessions.get(i));
                            } else if (i == 2) {
                                fitImageView(iv_avatar_3, sessions.get(i));
                            } else if (i == 3) {
                                fitImageView(iv_avatar_4, sessions.get(i));
                                break;
                            }
                        }
                    }
                }
            });
            // Listeners are replaced on every bind so they capture the current wrapper rather than
            // the one from a recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchManager.onItemClick(searchWrapper);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    searchManager.onItemLongClick(searchWrapper);
                    // Returning true consumes the long press, so it is not also delivered as a
                    // click.
                    return true;
                }
            });
        }

        /**
         * Makes the slot visible and loads the avatar for the session id, choosing the target by
         * the id's jid type: 0 and 5 use the vCard avatar, 1 the chat room, 2 the public account
         * and 3 the web app avatar.
         */
        private void fitImageView(final ImageView imageView, final String id) {
            imageView.setVisibility(View.VISIBLE);
            switch (JMToolkit.instance().getSystemManager().getJidType(id)) {
                case 0:
                case 5:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), id, imageView, TargetValue.VCARD_AVATAR_URL);
                    break;
                case 1:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), id, imageView, TargetValue.CHATROOM_AVATAR_URL);
                    break;
                case 2:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), id, imageView, TargetValue.PUBLICACCOUNT_AVATAR_URL);
                    break;
                case 3:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), id, imageView, TargetValue.WEBAPP_AVATAR_URL);
                    break;
            }
        }

        /**
         * Registers each view with an attribute name and a resource through the skin base so that
         * colour and drawable can be reapplied under a different skin.
         */
        @Override
        public void setUpSkin() {
            dynamicAddView(itemView, "background", R.color.color_main_bg);
            dynamicAddView(tv_center_title, "textColor", R.color.color_maintext);
            dynamicAddView(cl_avatar_container, "background", R.drawable.shape_conversation_group_avatar_bg);
            dynamicAddView(v_line, "background", R.color.color_sub);
        }
    }

    /**
     * Row for a message hit. It shows the session's avatar and name on top, the message time on
     * the right and the matched text below.
     */
    private static class MessageItemViewHolder extends SkinBaseRecyclerViewHolder<SearchWrapper> {
        ImageView iv_icon;
        TextView tv_title, sub_title, description_text, tv_center_title;
        ISearchManager searchManager;
        View v_line;

        public MessageItemViewHolder(@NonNull View itemView, ISearchManager searchManager) {
            super(itemView);
            iv_icon = itemView.findViewById(android.R.id.icon);
            tv_title = itemView.findViewById(android.R.id.title);
            sub_title = itemView.findViewById(R.id.sub_title);
            v_line = itemView.findViewById(R.id.v_line);
            description_text = itemView.findViewById(R.id.description_text);
            tv_center_title = itemView.findViewById(R.id.tv_center_title);
            this.searchManager = searchManager;

            setUpSkin();
        }

        /**
         * Uses the same list_item_search_result layout as the user and generic rows; only the
         * binding differs.
         */
        static MessageItemViewHolder from(Context context, ISearchManager searchManager) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_search_result, null);
            return new MessageItemViewHolder(view, searchManager);
        }

        @Override
        public void setUpSkin() {
            dynamicAddView(itemView, "background", R.color.color_main_bg);
            dynamicAddView(tv_title, "textColor", R.color.color_maintext);
            dynamicAddView(tv_center_title, "textColor", R.color.color_maintext);
            dynamicAddView(sub_title, "textColor", R.color.color_subtext);
            dynamicAddView(description_text, "textColor", R.color.color_subtext);
            dynamicAddView(v_line, "background", R.color.color_sub);
        }

        @Override
        public void onBindViewHolder(final SearchWrapper itemData, int position) {
            super.onBindViewHolder(itemData, position);
            //此处 根据类型，设置样式
            final SearchMessageResult searchMessageResult = itemData.getSearchMessageResult();
            // Without a message result nothing is rebound, so views and listeners keep whatever an
            // earlier bind set.
            if (searchMessageResult == null) return;
            // 6: file message
            if (searchMessageResult.getMessageType() == 6) {
                // The file icon is matched from the message content, with gzb_file as the fallback
                // resource.
                iv_icon.setImageResource(FileUtils.matchFileIconID(iv_icon.getContext(), searchMessageResult.getMessageContent(), R.drawable.gzb_file));
            }
            // Avatar and title are resolved from the session id of the message. The jid type picks
            // matching targets: 0 and 5 use vCard, 1 chat room, 2 public account and 3 web app.
            // Any other type leaves icon and title unchanged.
            switch (JMToolkit.instance().getSystemManager().getJidType(searchMessageResult.getSessionId())) {
                case 0:
                case 5:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            iv_icon, TargetValue.VCARD_AVATAR_URL);
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            tv_title, TargetValue.VCARD_NAME);
                    break;
                case 1:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            iv_icon, TargetValue.CHATROOM_AVATAR_URL);
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            tv_title, TargetValue.CHATROOM_NAME);
                    break;
                case 2:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            iv_icon, TargetValue.PUBLICACCOUNT_AVATAR_URL);
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            tv_title, TargetValue.PUBLICACCOUNT_NAME);
                    break;
                case 3:
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            iv_icon, TargetValue.WEBAPP_AVATAR_URL);
                    CompositeInfoController.getInstance().fitView(itemView.getContext(), searchMessageResult.getSessionId(),
                            tv_title, TargetValue.WEBAPP_NAME);
                    break;
            }
            // The time goes into sub_title, right-aligned. A preformatted time string on the
            // wrapper takes priority; otherwise the raw message time is formatted through
            // MessageDateFormat.
            sub_title.setVisibility(View.VISIBLE);
            sub_title.setGravity(Gravity.RIGHT);
            if (!TextUtils.isEmpty(itemData.getTime())) {
                sub_title.setText(itemData.getTime());
            } else {
                sub_title.setText(MessageDateFormat.getInstance().format(itemView.getContext(), searchMessageResult.getMessageTime()));
            }
            // An empty show text clears the description.
            if (!TextUtils.isEmpty(searchMessageResult.getShowText())) {
                description_text.setText(searchMessageResult.getShowText());
            } else {
                description_text.setText("");
            }
            // Clicks report the whole wrapper, not only the message result, so the manager also
            // sees fields such as the preformatted time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchManager.onItemClick(itemData);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    searchManager.onItemLongClick(itemData);
                    return true;
                }
            });
        }
    }

    /**
     * Row for an organization user. It shows an avatar loaded from the bean's URL, the name, and a
     * line built from org and position.
     */
    private static class UserNodeItemViewHolder extends SkinBaseRecyclerViewHolder<SearchWrapper> {
        ImageView iv_icon;
        TextView tv_title, sub_title, description_text, tv_center_title;
        ISearchManager searchManager;
        View v_line;

        public UserNodeItemViewHolder(@NonNull View itemView, ISearchManager searchManager) {
            super(itemView);
            iv_icon = itemView.findViewById(android.R.id.icon);
            tv_title = itemView.findViewById(android.R.id.title);
            sub_title = itemView.findViewById(R.id.sub_title);
            v_line = itemView.findViewById(R.id.v_line);
            description_text = itemView.findViewById(R.id.description_text);
            tv_center_title = itemView.findViewById(R.id.tv_center_title);
            this.searchManager = searchManager;

            setUpSkin();
        }

        static UserNodeItemViewHolder from(Context context, ISearchManager searchManager) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_search_result, null);
            return new UserNodeItemViewHolder(view, searchManager);
        }

        @Override
        public void setUpSkin() {
            dynamicAddView(itemView, "background", R.color.color_main_bg);
            dynamicAddView(tv_title, "textColor", R.color.color_maintext);
            dynamicAddView(tv_center_title, "textColor", R.color.color_maintext);
            dynamicAddView(sub_title, "textColor", R.color.color_subtext);
            dynamicAddView(description_text, "textColor", R.color.color_subtext);
            dynamicAddView(v_line, "background", R.color.color_sub);
        }

        @Override
        public void onBindViewHolder(final SearchWrapper searchWrapper, int position) {
            super.onBindViewHolder(searchWrapper, position);
            // getItemViewType chooses this holder only for a non-null user bean. Without one, the
            // row and its listeners are left unchanged.
            SearchNodeUserResult.UserBean userBean = searchWrapper.getUserBean();
            if (userBean != null) {
                // Loads a small avatar with gzb_icon_default_circle_user as the placeholder
                // resource.
                GlideUtils.loadSmallImage(itemView.getContext(), userBean.getAvatar(), iv_icon, true, R.drawable.gzb_icon_default_circle_user);
                // Example: org Sales and position Lead give "Sales : Lead"; an empty position
                // leaves only the org.
                String content = userBean.getOrg();
                if (!TextUtils.isEmpty(userBean.getPosition())) {
                    content = content + " : " + userBean.getPosition();
                }
                // With no org line, the name moves to the centered title. The top title and the
                // description become INVISIBLE rather than GONE, so they keep their layout space.
                if (!TextUtils.isEmpty(content)) {
                    description_text.setText(content);
                    tv_title.setText(userBean.getName());
                    tv_title.setVisibility(View.VISIBLE);
                    description_text.setVisibility(View.VISIBLE);
                    tv_center_title.setVisibility(View.GONE);
                } else {
                    tv_title.setVisibility(View.INVISIBLE);
                    description_text.setVisibility(View.INVISIBLE);
                    tv_center_title.setVisibility(View.VISIBLE);
                    tv_center_title.setText(userBean.getName());
                }

                // The avatar has its own listener, so tapping it calls onAvatarClick instead of
                // onItemClick.
                iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchManager.onAvatarClick(searchWrapper);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchManager.onItemClick(searchWrapper);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        searchManager.onItemLongClick(searchWrapper);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Fallback row for contact results and for any view type onCreateViewHolder does not map. It
     * shows one or two lines of name and extra info next to an avatar.
     */
    private static class ItemViewHolder extends SkinBaseRecyclerViewHolder<SearchWrapper> {
        ImageView iv_icon;
        TextView tv_title, sub_title, description_text, tv_center_title;
        ISearchManager searchManager;
        View v_line;

        public ItemViewHolder(@NonNull View itemView, ISearchManager searchManager) {
            super(itemView);
            iv_icon = itemView.findViewById(android.R.id.icon);
            tv_title = itemView.findViewById(android.R.id.title);
            sub_title = itemView.findViewById(R.id.sub_title);
            v_line = itemView.findViewById(R.id.v_line);
            description_text = itemView.findViewById(R.id.description_text);
            tv_center_title = itemView.findViewById(R.id.tv_center_title);
            this.searchManager = searchManager;

            setUpSkin();
        }

        static ItemViewHolder from(Context context, ISearchManager searchManager) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_search_result, null);
            return new ItemViewHolder(view, searchManager);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final SearchWrapper itemData, int position) {
            final SearchContactResult searchContactResult = itemData.getSearchContactResult();
            if (searchContactResult != null) {
                // Only contact types 0, 5, 1, 2, 11 and 7 are filled in. Any other type, and a
                // wrapper with no contact result, only hides sub_title and description and leaves
                // icon and titles as they were.
                if (searchContactResult.getType() == 0 ||
                        searchContactResult.getType() == 5 ||
                        searchContactResult.getType() == 1 ||
                        searchContactResult.getType() == 2 ||
                        searchContactResult.getType() == 11 ||
                        searchContactResult.getType() == 7) {
                    if (searchContactResult.getType() == 1 || searchContactResult.getType() == 3) {
                    }
                    TextView textViewTemp;
                    // A non-empty extraInfo1 gives the two-line layout with the name in tv_title;
                    // otherwise the name goes to the centered title. textViewTemp records which of
                    // the two later receives the name.
                    if (!TextUtils.isEmpty(searchContactResult.getExtraInfo1())) {
                        description_text.setText(searchContactResult.getExtraInfo1());
                        description_text.setVisibility(View.VISIBLE);
                        tv_title.setVisibility(View.VISIBLE);
                        tv_center_title.setVisibility(View.GONE);
                        textViewTemp = tv_title;
                    } else {
                        tv_title.setVisibility(View.INVISIBLE);
                        description_text.setVisibility(View.INVISIBLE);
                        tv_center_title.setVisibility(View.VISIBLE);
                        textViewTemp = tv_center_title;
                    }
                    final TextView textView = textViewTemp;
                    // The jid type derived from the id wins, and -1 falls back to the contact
                    // result's own type. Example: an id that gives -1 with contact type 7 takes
                    // the local-contacts branch.
                    int jidType = JMToolkit.instance().getSystemManager().getJidType(searchContactResult.getId());
                    if (jidType == -1) {
                        jidType = searchContactResult.getType();
                    }
                    switch (jidType) {
                        case 0:
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    iv_icon, TargetValue.VCARD_AVATAR_URL);
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    textView, TargetValue.VCARD_NAME);
                            break;
                        case 1:
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    iv_icon, TargetValue.CHATROOM_AVATAR_URL);
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    textView, TargetValue.CHATROOM_NAME);
                            break;
                        case 2:
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    iv_icon, TargetValue.PUBLICACCOUNT_AVATAR_URL);
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    textView, TargetValue.PUBLICACCOUNT_NAME);
                            break;
                        case 3:
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    iv_icon, TargetValue.WEBAPP_AVATAR_URL);
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    textView, TargetValue.WEBAPP_NAME);
                            break;
                        // Local contacts get their name resolved by id, but the icon is a fixed
                        // drawable instead of a loaded avatar.
                        case 7:
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    textView, TargetValue.LOCAL_CONTACTS_NAME);
                            GlideUtils.loadNativeImage(itemView.getContext(), iv_icon, true, R.drawable.ic_icon_tongxunlu);
                            break;
                        // Type 5 uses the vCard avatar but builds the name itself. A SimpleVCard
                        // named N is shown as "[", the replenish_visitors string, "]" and then N.
                        case 5:
                            CompositeInfoController.getInstance().fitView(itemView.getContext(), searchContactResult.getId(),
                                    iv_icon, TargetValue.VCARD_AVATAR_URL);
                            CompositeInfoController.getInstance().fitWrapper(itemView.getContext(), searchContactResult.getId(),
                                    textView, new IFitWrapperListener<TextView>() {
                                        @Override
                                        public void onFit(TextView textView, Object o) {
                                            if (o instanceof SimpleVCard) {
                                                textView.setText("[" + itemView.getResources().getString(R.string.replenish_visitors) + "]"
                                                        + ((SimpleVCard) o).getName());
                                            }
                                        }
                                    });
                            break;
                    }
                } else {
                    sub_title.setVisibility(View.INVISIBLE);
                    description_text.setVisibility(View.INVISIBLE);
                }
            } else {
                sub_title.setVisibility(View.INVISIBLE);
                description_text.setVisibility(View.INVISIBLE);
            }

            // Listeners are attached on every bind, even when the contact result is null or its
            // type is not handled, so every row stays clickable.
            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchManager.onAvatarClick(itemData);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchManager.onItemClick(itemData);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    searchManager.onItemLongClick(itemData);
                    return true;
                }
            });
        }

        /**
         * These are the same registrations as in the message and user rows, since all three
         * holders inflate list_item_search_result.
         */
        @Override
        public void setUpSkin() {
            dynamicAddView(itemView, "background", R.color.color_main_bg);
            dynamicAddView(tv_title, "textColor", R.color.color_maintext);
            dynamicAddView(tv_center_title, "textColor", R.color.color_maintext);
            dynamicAddView(sub_title, "textColor", R.color.color_subtext);
            dynamicAddView(description_text, "textColor", R.color.color_subtext);
            dynamicAddView(v_line, "background", R.color.color_sub);
        }
    }
}
