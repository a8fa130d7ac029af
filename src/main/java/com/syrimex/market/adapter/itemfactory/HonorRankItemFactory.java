/*
 * Renders one row of a leaderboard: an avatar, a nickname, a count with a text prefix chosen by
 * rankType, and a rank badge. rankType is fixed at construction and is mapped to a prefix string
 * in onConfigViews. That string is stored in the factory-level prefixText shared by all holders,
 * and onSetData prepends it to amazingCount. A click on the root view reports the holder's
 * itemPosition to the listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.HonorRank;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 赞赏、墙纸、点赞、珍藏的排行榜条目
 */
public final class HonorRankItemFactory extends ListItemFactory {

    public interface HonorRankClickListener {
        // 榜单列表项点击事件，传递的是被点击项的位置（即position）
        public void onRankItemClick(int position);
    }

    HonorRankClickListener listener;
    int rankType;
    /**
     * Assigned in onConfigViews, so it stays null until the first holder is configured. A rankType
     * outside 1 to 4 leaves it unassigned.
     */
    String prefixText;

    public HonorRankItemFactory(int rankType, HonorRankClickListener listener) {
        this.listener = listener;
        this.rankType = rankType;
    }


    @Override
    public boolean accepts(Object data) {
        return data instanceof HonorRank;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new HonorRankHolder(parent);
    }

    public final class HonorRankHolder extends ListItemHolder {
        SelroVanImageView iconView;
        TextView nicknameView;   // 昵称
        TextView numbersView;    // 数量
        TextView rankView;     // 名次设定
        View rootView;

        public HonorRankHolder(ViewGroup parent) {
            super(R.layout.list_item_honor_rank, parent);
        }

        @Override
        public void onFindViews() {

            iconView = (SelroVanImageView) findViewById(R.id.niv_icon);
            nicknameView = (TextView) findViewById(R.id.tv_nickname);
            numbersView = (TextView) findViewById(R.id.tv_numbers);
            rankView = (TextView) findViewById(R.id.tv_rank);
            rootView = findViewById(R.id.amzaing_comment_root);

        }

        @Override
        public void onSetData(int position, Object data) {

            final HonorRank item = (HonorRank) data;
            iconView.loadImage(item.profileImgUrl, 7704);
            nicknameView.setText(item.nickName);
            // Every rankType shows the same amazingCount field, and only the prefix text changes.
            numbersView.setText(prefixText + item.amazingCount);

            //前三名有特殊处理

            if (item.rank >= 1 && item.rank <= 3) {
                // Ranks 1 to 3 get white text over a medal image. Other ranks take the plain
                // style below.
                rankView.setTextColor(0xffffffff);
                switch(item.rank){

                    case 1:
                        rankView.setBackgroundResource(R.drawable.ic_rank_first);
                        break;
                    case 2:
                        rankView.setBackgroundResource(R.drawable.ic_rank_second);
                        break;
                    case 3:
                        rankView.setBackgroundResource(R.drawable.ic_rank_third);
                        break;
                }
            } else {
                // A background of 0 clears any medal left on a reused holder that last showed
                // ranks 1 to 3.
                rankView.setTextColor(0xff7a7a7a);
                rankView.setBackgroundResource(0);
            }

            // 设置排名文字
            rankView.setText(item.rank+"");

            // 当位置超过999时，名次只显示一个空格
            if(position>=1000)
                rankView.setText(" ");
        }

        @Override
        public void onConfigViews(Context context) {

            // Runs once per holder. Each run writes the same value into the shared prefixText for
            // a given rankType.
            switch(rankType){

                case 1: // 赞赏
                    prefixText = context.getString(R.string.text_honorRank_prefixAmazing);
                    break;
                case 2: // 墙纸
                    prefixText = context.getString(R.string.text_honorRank_prefixWall);
                    break;
                case 3: // 赞
                    prefixText = context.getString(R.string.text_honorRank_prefixPraise);
                    break;
                case 4: // 珍藏
                    prefixText = context.getString(R.string.text_honorRank_prefixFavorite);
                    break;
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // itemPosition is read when the click happens, so the callback gets the
                    // holder's current position.
                    listener.onRankItemClick(itemPosition);
                }
            });
        }
    }


}
