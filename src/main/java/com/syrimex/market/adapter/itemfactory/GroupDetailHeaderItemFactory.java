/*
 * Renders the header row of a group detail list: the group's name, its introduction, a “more”
 * arrow and up to five member slots. On first bind it builds detail.shownMembers from the group's
 * leader fields plus userList, and caches that list on the GroupDetail so later binds reuse it.
 * Each member slot carries its index in tag_0 and its GroupUser in tag_1, and one shared click
 * listener reads both tags and forwards them. A click on the header layout forwards the whole
 * GroupDetail instead. Both callbacks go to an optional listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.GroupDetail;
import com.syrimex.market.model.GroupUser;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;

import java.util.ArrayList;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 圈子详情的头部条目，显示圈子名称、简介和成员
 */
public final class GroupDetailHeaderItemFactory extends ListItemFactory {

    public interface GroupDetailHeaderClickListener {
        // 成员被点击后的回调接口
        public void onMemberClick(int position, GroupUser member);

        // 头部被点击后的回调接口
        public void onHeaderClick(GroupDetail detail);
    }

    /**
     * Optional. Every click handler checks it for null before calling.
     */
    GroupDetailHeaderClickListener listener;

    public GroupDetailHeaderItemFactory(GroupDetailHeaderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof GroupDetail;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new GroupDetailHeaderHolder(parent);
    }

    final class GroupDetailHeaderHolder extends ListItemHolder {
        private TextView nameView;
        private TextView introView;
        private ImageView moreView;
        private View headerLayout;
        private View[] userAreaViews;
        private TextView[] userNameViews;
        private SelroVanImageView[] userIconViews;

        @Override
        public void onSetData(int position, Object data) {
            // detail and detail.group must be non-null, or the next lines throw
            // NullPointerException.
            GroupDetail detail = (GroupDetail) data;
            nameView.setText(detail.group.name);
            introView.setText(detail.group.introduction);

            // 首次绑定时生成要显示的成员列表，圈主排在最前，其余成员中去掉圈主
            if (detail.shownMembers == null) {
                // The capacity is the userList size plus one for the owner. With no userList the
                // capacity is 1, and the list holds only the owner.
                int size;
                if (detail.userList != null) {
                    size = detail.userList.size();
                } else {
                    size = 0;
                }
                size++;
                detail.shownMembers = new ArrayList<>(size);
                // The owner entry is built from the group's leader fields rather than taken from
                // userList, so it sits at index 0.
                GroupUser owner = new GroupUser();
                owner.nickName = detail.group.leaderName;
                owner.userIconUrl = detail.group.leaderIconUrl;
                owner.userName = detail.group.leaderUserName;
                detail.shownMembers.add(owner);
                if (detail.userList != null) {
                    for (GroupUser member : detail.userList) {
                        // Every member's userName must be non-null. A member matching the leader is
                        // dropped so the owner appears once; 6 members including the owner give 6
                        // shown entries.
                        if (!member.userName.equals(detail.group.leaderUserName)) {
                            detail.shownMembers.add(member);
                        }
                    }
                }
            }

            // 多余的成员区域隐藏
            int length = userAreaViews.length;
            // length is the size of the five-entry userAreaViews array, so only the first five
            // shown members get a slot. With 7 shown members, slots 0-4 show members 0-4 and
            // members 5 and 6 are not displayed. With 3 shown members, slots 3 and 4 are hidden.
            for (int i = 0; i < length; i++) {
                if (i < detail.shownMembers.size()) {
                    GroupUser member = detail.shownMembers.get(i);
                    userIconViews[i].loadImage(member.userIconUrl, 7704);
                    userNameViews[i].setText(member.nickName);
                    // tag_1 is rewritten on every bind, so a visible slot reports the member it
                    // currently shows, even in a recycled holder.
                    userAreaViews[i].setTag(R.id.tag_1, member);
                    userAreaViews[i].setVisibility(View.VISIBLE);
                } else {
                    userAreaViews[i].setVisibility(View.GONE);
                }
            }
        }

        GroupDetailHeaderHolder(ViewGroup parent) {
            super(R.layout.list_item_group_detail_header, parent);
        }

        @Override
        public void onFindViews() {
            nameView = (TextView) findViewById(R.id.group_detail_header_name);
            introView = (TextView) findViewById(R.id.group_detail_header_intro);
            moreView = (ImageView) findViewById(R.id.group_detail_header_more);
            headerLayout = findViewById(R.id.relative_detail_header);
            // The three arrays must keep the same length and the same slot order, because
            // onSetData indexes all of them with one i.
            userAreaViews = new View[]{findViewById(R.id.group_detail_header_user_area_0), findViewById(R.id.group_detail_header_user_area_1),
                    findViewById(R.id.group_detail_header_user_area_2), findViewById(R.id.group_detail_header_user_area_3),
                    findViewById(R.id.group_detail_header_user_area_4)};
            userIconViews = new SelroVanImageView[]{(SelroVanImageView) findViewById(R.id.group_detail_header_user_img_0),
                    (SelroVanImageView) findViewById(R.id.group_detail_header_user_img_1),
                    (SelroVanImageView) findViewById(R.id.group_detail_header_user_img_2),
                    (SelroVanImageView) findViewById(R.id.group_detail_header_user_img_3),
                    (SelroVanImageView) findViewById(R.id.group_detail_header_user_img_4)};
            userNameViews = new TextView[]{(TextView) findViewById(R.id.group_detail_header_user_name_0),
                    (TextView) findViewById(R.id.group_detail_header_user_name_1),
                    (TextView) findViewById(R.id.group_detail_header_user_name_2),
                    (TextView) findViewById(R.id.group_detail_header_user_name_3),
                    (TextView) findViewById(R.id.group_detail_header_user_name_4)};
        }

        @Override
        public void onConfigViews(Context context) {
            // The arrow's color is taken from the skin's primary color once, when the holder is
            // configured.
            moreView.setImageDrawable(new FontDrawable(context, FontDrawable.Icon.ENTER_ARROW)
                    .setTextColor(SkinManager.getSkin(context).getPrimaryColor()));

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onHeaderClick((GroupDetail) itemData);
                }
            });

            View.OnClickListener memberClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxing tag_0 relies on the loop below having set it on every area view. A
                    // view without it would throw NullPointerException here.
                    int position = (Integer) v.getTag(R.id.tag_0);
                    GroupUser member = (GroupUser) v.getTag(R.id.tag_1);
                    if (listener != null)
                        listener.onMemberClick(position, member);
                }
            };

            // tag_0记录成员区域的序号
            int i = 0;
            // Indexes follow the array order, so area 0 reports 0. The slot index is also the
            // member's index in shownMembers.
            for (View userAreaView : userAreaViews) {
                userAreaView.setTag(R.id.tag_0, i);
                userAreaView.setOnClickListener(memberClickListener);
                i++;
            }
        }
    }
}
