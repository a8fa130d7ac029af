/*
 * Binds a ListState to the header row of an app-set section and turns taps on its controls into
 * AppSetTitleListener calls. ListState.level picks the self-created texts (MODE_LIST) or the
 * favorite texts (MODE_GRID). enabled picks between two layouts: false gives edit, create and
 * empty-state buttons, and true gives visitor messages with every control hidden. visible shows
 * the empty-state layout. onSetData stores the level in each button's tag, and the holder's
 * onClick reads it back to choose the listener method.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.ListState;

public final class AppSetTitleItemFactory extends me.evdanor.adapter.ListItemFactory{

    /**
     * Callbacks for the header's buttons. onClick picks one from the clicked view's id and the
     * level kept in that view's tag.
     */
    public interface AppSetTitleListener {
        /*
         * 新建应用集
         */
        void onCreateClick();

        /*
         * 点击编辑
         */
        void onEditClick(int mode);

        /*
         * 去收藏应用集
         */
        void onFavoriteButtonClick();
    }

    /**
     * May be null, in which case onClick drops every click.
     */
    AppSetTitleListener listener;

    public AppSetTitleItemFactory(AppSetTitleListener listener) {
        super();
        this.listener = listener;
    }


    @Override
	public boolean accepts(Object data) {
        return data instanceof ListState;
    }

    @Override
	public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new AppSetTitleHolder(parent);
    }

    /**
     * Serves as the one click listener for its three buttons, so onClick has to tell them apart by
     * view id.
     */
    public final class AppSetTitleHolder extends me.evdanor.adapter.ListItemHolder implements View.OnClickListener{

        private TextView titleView;
        private TextView editView;
        private TextView createView;
        private LinearLayout emptyLayout;
        private TextView emptyButton;
        private TextView emptyTextView;

        public AppSetTitleHolder(ViewGroup parent) {
            super(R.layout.list_item_appset_title,parent);
        }

        @Override
        public void onFindViews() {
            titleView=(TextView) findViewById(R.id.textview_appsetTitle_title);
            editView=(TextView)findViewById(R.id.textview_appsetTitle_edit);
            createView=(TextView)findViewById(R.id.textview_appsetTitle_create);
            emptyLayout = (LinearLayout) findViewById(R.id.linearlayout_appsetTitle_empty);
            emptyTextView = (TextView) findViewById(R.id.textview_appsetTitle_empty_text);
            emptyButton=(TextView)findViewById(R.id.button_appsetTitle_empty_button);
        }

        @Override
        public void onConfigViews(Context context) {
            editView.setOnClickListener(this);
            createView.setOnClickListener(this);
            emptyButton.setOnClickListener(this);
        }

        @Override
        public void onSetData(int position, Object data) {
            ListState state=(ListState) data;
            if(!state.enabled) {
                // A level other than MODE_LIST or MODE_GRID sets no texts, so a recycled row keeps
                // the texts of its previous item.
                if (state.level== ListState.MODE_LIST) {
                    titleView.setText(R.string.text_appsetTitle_selfCreate);
                    emptyTextView.setText(R.string.text_appsetMessage_emptyCreate);
                    emptyButton.setText(R.string.text_appsetOption_create);
                } else if (state.level== ListState.MODE_GRID) {
                    titleView.setText(R.string.text_appsetTtile_favorite);
                    emptyTextView.setText(R.string.text_appsetMessage_emptyFavorite);
                    emptyButton.setText(R.string.text_appsetOption_favorite);
                }
                // While the empty layout is shown the edit link is hidden, and the create link
                // appears only for a non-empty MODE_LIST section. For example, MODE_GRID with
                // visible false shows edit but not create.
                emptyLayout.setVisibility(state.visible ? View.VISIBLE : View.GONE);
                editView.setVisibility(state.visible?View.GONE:View.VISIBLE);
                emptyButton.setVisibility(View.VISIBLE);
                createView.setVisibility(!state.visible&& state.level== ListState.MODE_LIST ?View.VISIBLE:View.GONE);

                // The level goes into the tags here so onClick can send the same button to a
                // create or a favorite callback without holding the item.
                emptyButton.setTag(((ListState) itemData).level);
                editView.setTag(((ListState) itemData).level);
                createView.setTag(((ListState) itemData).level);
            }else{
                if (state.level== ListState.MODE_LIST) {
                    titleView.setText(R.string.text_appsetTitle_selfCreate);
                    emptyTextView.setText(R.string.text_appsetMessage_emtpyCreateForVisitor);

                } else if (state.level== ListState.MODE_GRID) {
                    titleView.setText(R.string.text_appsetTtile_favorite);
                    emptyTextView.setText(R.string.text_appsetMessage_emtpyFavoriteForVisitor);
                }
                emptyLayout.setVisibility(state.visible ? View.VISIBLE : View.GONE);
                // Visitor rows hide all three controls, so none of them can be clicked and reach
                // onClick.
                editView.setVisibility(View.GONE);
                createView.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // Reads the level that onSetData stored, so the tag has to be an Integer.
            int level = (Integer) v.getTag();
            if (listener != null) {
                switch (v.getId()) {
                    // The empty-state button creates a set in MODE_LIST and goes to favorites in
                    // MODE_GRID. Any other level does nothing.
                    case R.id.button_appsetTitle_empty_button:
                        if(level== ListState.MODE_LIST){
                            listener.onCreateClick();
                        }else if(level== ListState.MODE_GRID){
                            listener.onFavoriteButtonClick();
                        }
                        break;
                    case R.id.textview_appsetTitle_edit:
                        // Edit is forwarded only for the two known levels, and the level itself is
                        // passed as the mode.
                        if(!(level== ListState.MODE_LIST ||level== ListState.MODE_GRID)){
                            return;
                        }
                        listener.onEditClick(level);
                        break;
                    case R.id.textview_appsetTitle_create:
                        // The create link calls onCreateClick whatever the level, and onSetData
                        // shows it only in MODE_LIST.
                        listener.onCreateClick();
                        break;
                }
            }
        }
    }

}
