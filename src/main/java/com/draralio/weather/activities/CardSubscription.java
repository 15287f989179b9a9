/*
 * Lets the user choose and order the subscribed cards. Two lists of card id strings are loaded
 * from VarStore in afterViews and drawn as rows in two holders. Tapping a row's button moves its
 * id to the other list, saves both lists through writeVS, and changeSubedListDelay rebuilds the
 * rows 100 ms later. Tapping the sort label swaps the scroll view for a DragListView; leaving that
 * mode through the label or the back key copies the dragged order into subedList, saves it and
 * redraws. The label's text doubles as the mode flag: the sorted text means drag mode is on.
 */
package com.draralio.weather.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.utils.DragListAdapter;
import com.draralio.weather.utils.DragListView;
import com.draralio.weather.utils.VarStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.card_subscription)
public class CardSubscription extends WithTitleActivity {

    /**
     * Its text, not a boolean field, tells sortCard and goBack whether drag mode is active.
     */
    @ViewById(R.id.sort_card)
    TextView tv;
    @ViewById(R.id.subscriber_card_holder)
    ViewGroup subscriberHolder;
    @ViewById(R.id.not_subscriber_card_holder)
    ViewGroup notSubscriberHolder;
    @ViewById(R.id.not_subscriber)
    View notSubscriberView;
    @ViewById(R.id.drag_listview)
    DragListView dragListView;
    @ViewById(R.id.subscriber_card_scrollview)
    View scrollview;

    private VarStore vs = VarStore.getInstance();

    /**
     * Kept in display order. writeVS copies both lists to VarStore after every change, so the
     * lists and the stored arrays match.
     */
    private List<String> subedList = new ArrayList<String>();
    private List<String> notSubedList = new ArrayList<String>();
    /**
     * Created only when drag mode is entered. The branches that read it run only while the label
     * shows the sorted text, and that text is set right after the adapter is created.
     */
    private DragListAdapter adapter;

    /**
     * The tag is the row's card id, so a tap before changeSubedListDelay rebuilds the rows 100 ms
     * later still moves its own card. Only the tapped button is disabled meanwhile.
     */
    private View.OnClickListener subedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The card is found by the id stored in the tag, not by row index; with a duplicate
            // id, indexOf finds the first occurrence.
            Integer position = subedList.indexOf(v.getTag());
            showToast(R.string.subscriber_del_toast);

            deleteSubedId(position);

            // This keeps the same button from firing again before its row is replaced; by then its
            // id is no longer in subedList.
            v.setEnabled(false);

            changeSubedListDelay();
        }
    };

    private View.OnClickListener notSubedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same lookup against the not-subscribed list. addSubedId then appends the card to the
            // end of the subscribed order.
            Integer position = notSubedList.indexOf(v.getTag());
            showToast(R.string.subscriber_add_toast);

            addSubedId(position);

            v.setEnabled(false);

            changeSubedListDelay();

        }

    };

    /**
     * Builds one subscribed row. bindView supplies the icon and name, and the button carries the
     * card id as its tag plus the delete listener.
     */
    public View createSubedItemView(int position, String catid) {
        View v = View.inflate(this, R.layout.drag_list_item, null);
        ImageView iv = (ImageView) v.findViewById(R.id.drag_list_item_icon);
        TextView name = (TextView) v.findViewById(R.id.drag_list_item_text);
        ImageView subed = (ImageView) v.findViewById(R.id.drag_list_item_image);

        //屏蔽错误id号
        if (catid == null || catid.equals("")) {
            // A null or empty id leaves the bare inflated row, whose button has no listener or
            // tag.
            return v;
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric id, so stored ids must
        // be decimal numbers.
        int id = Integer.parseInt(catid);
        bindView(id, iv, name);

        subed.setOnClickListener(subedClickListener);
        subed.setTag(catid);
        subed.setEnabled(true);
        subed.setImageResource(R.drawable.btn_del);

        return v;
    }

    /**
     * Mirror of createSubedItemView for the not-subscribed section: same layout, but the button
     * gets the add image and notSubedClickListener.
     */
    public View createNotSubedItemView(int position, String catid) {
        View v = View.inflate(this, R.layout.drag_list_item, null);
        ImageView iv = (ImageView) v.findViewById(R.id.drag_list_item_icon);
        TextView name = (TextView) v.findViewById(R.id.drag_list_item_text);
        ImageView subed = (ImageView) v.findViewById(R.id.drag_list_item_image);

        //屏蔽错误id号
        if (catid == null || catid.equals("")) {
            return v;
        }

        int id = Integer.parseInt(catid);
        bindView(id, iv, name);

        subed.setOnClickListener(notSubedClickListener);
        subed.setTag(catid);
        subed.setEnabled(true);
        subed.setImageResource(R.drawable.btn_add);

        return v;
    }

    /**
     * Runs after the views are injected. Stored arrays are appended to the lists, so a missing key
     * leaves its list empty.
     */
    @AfterViews
    protected void afterViews() {
        setTitle(R.string.subscriber_my_title);

        String[] subedStrArr = vs.getStringArray("HasSubscribeCardId");
        if (subedStrArr != null) {
            subedList.addAll(Arrays.asList(subedStrArr));
        }

        String[] notSubedStrArr = vs.getStringArray("NotSubscribeCardId");
        if (notSubedStrArr != null) {
            notSubedList.addAll(Arrays.asList(notSubedStrArr));
        }

        // Each row is followed by a 1-pixel, full-width divider, so three ids give six children.
        if (subedList != null && subedList.size() > 0) {
            subscriberHolder.removeAllViews();
            for (int i = 0; i < subedList.size(); i++) {
                View v = createSubedItemView(i, subedList.get(i));
                subscriberHolder.addView(v);
                View div = new View(this);
                div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                div.setLayoutParams(llp);
                subscriberHolder.addView(div);
            }
        } else {
            // With nothing subscribed the holder is hidden; only changeSubedListDelay and the exit
            // from drag mode show it again.
            subscriberHolder.setVisibility(View.GONE);
        }

        if (notSubedList != null && notSubedList.size() > 0) {
            // This section also gets a leading divider, so n ids give 2n + 1 children: three ids
            // give seven.
            notSubscriberHolder.removeAllViews();
            View fDiv = new View(this);
            fDiv.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
            LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            fDiv.setLayoutParams(fllp);
            notSubscriberHolder.addView(fDiv);
            for (int i = 0; i < notSubedList.size(); i++) {
                View v = createNotSubedItemView(i, notSubedList.get(i));
                notSubscriberHolder.addView(v);
                View div = new View(this);
                div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                div.setLayoutParams(llp);
                notSubscriberHolder.addView(div);
            }
        } else {
            // Hides the whole not_subscriber view, not just its holder.
            notSubscriberView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a card id to its name string and image. An id without a case, such as 6, leaves the
     * row's text and icon as the layout defines them.
     */
    public static void bindView(int id, ImageView iv, TextView tv) {
        switch (id) {
            case 4:
                tv.setText(R.string.subscriber_card_name_4);
                iv.setImageResource(R.drawable.card_img_4);
                break;
            case 5:
                tv.setText(R.string.subscriber_card_name_5);
                iv.setImageResource(R.drawable.card_img_5);
                break;
            case 7:
                tv.setText(R.string.subscriber_card_name_7);
                iv.setImageResource(R.drawable.card_img_7);
                break;
            case 8:
                tv.setText(R.string.subscriber_card_name_8);
                iv.setImageResource(R.drawable.card_img_8);
                break;
            case 9:
                tv.setText(R.string.subscriber_card_name_9);
                iv.setImageResource(R.drawable.card_img_9);
                break;
            case 13:
                tv.setText(R.string.subscriber_card_name_13);
                iv.setImageResource(R.drawable.card_img_13);
                break;
            case 405:
                tv.setText(R.string.subscriber_card_name_405);
                iv.setImageResource(R.drawable.card_img_405);
                break;
            case 660:
                tv.setText(R.string.subscriber_card_name_660);
                iv.setImageResource(R.drawable.card_img_660);
                break;
            case 969:
                tv.setText(R.string.subscriber_card_name_969);
                iv.setImageResource(R.drawable.card_img_969);
                break;
            case 1068:
                tv.setText(R.string.subscriber_card_name_1068);
                iv.setImageResource(R.drawable.card_img_1068);
                break;
            case 10398:
                tv.setText(R.string.subscriber_card_name_10398);
                iv.setImageResource(R.drawable.card_img_10398);
                break;
            case 10501:
                tv.setText(R.string.subscriber_card_name_10501);
                iv.setImageResource(R.drawable.card_img_10501);
                break;
            case 10530:
                tv.setText(R.string.subscriber_card_name_10530);
                iv.setImageResource(R.drawable.card_img_10530);
                break;
            case 11195:
                tv.setText(R.string.subscriber_card_name_11195);
                iv.setImageResource(R.drawable.card_img_11195);
                break;
            case 12161:
                tv.setText(R.string.subscriber_card_name_12161);
                iv.setImageResource(R.drawable.card_img_12161);
                break;
            case 12162:
                tv.setText(R.string.subscriber_card_name_12162);
                iv.setImageResource(R.drawable.card_img_12162);
                break;
            case 12163:
                tv.setText(R.string.subscriber_card_name_12163);
                iv.setImageResource(R.drawable.card_img_12163);
                break;
            case 12164:
                tv.setText(R.string.subscriber_card_name_12164);
                iv.setImageResource(R.drawable.card_img_12164);
                break;
            case 12165:
                tv.setText(R.string.subscriber_card_name_12165);
                iv.setImageResource(R.drawable.card_img_12165);
                break;
            default:
                break;
        }
    }

    /**
     * The argument is an index into subedList, not a card id. Because it is an int, remove(int)
     * drops by position; an Integer would select remove(Object) instead. For subedList
     * ["4","7","13"] and index 1, "7" is appended to notSubedList and subedList becomes
     * ["4","13"].
     */
    private void deleteSubedId(int id) {
        notSubedList.add(subedList.get(id));
        subedList.remove(id);
        writeVS();
    }

    /**
     * The inverse move: the id at that index of notSubedList goes to the end of subedList, then
     * both lists are saved.
     */
    private void addSubedId(int id) {
        subedList.add(notSubedList.get(id));
        notSubedList.remove(id);
        writeVS();
    }

    private void writeVS() {
        // All three keys are written inside the one edit callback.
        vs.edit(new VarStore.VarEdit() {

            @Override
            public void edit(VarStore vs) {
                vs.setStringArray("HasSubscribeCardId", subedList.toArray(new String[subedList.size()]));
                vs.setStringArray("NotSubscribeCardId", notSubedList.toArray(new String[notSubedList.size()]));

                // Keeps the subscribed ids that also appear in Startup.allNewsCardIdList, in
                // subscribed order. For example, subedList ["13","4"] with only "4" in that list
                // stores ["4"]. The break stops at the first match, so each occurrence in
                // subedList is added at most once.
                List<String> subedNewsCatid = new ArrayList<String>();
                for (int i = 0; i < subedList.size(); i++) {
                    for (int j = 0; j < Startup.allNewsCardIdList.length; j++) {
                        if (Startup.allNewsCardIdList[j].equals(subedList.get(i))) {
                            subedNewsCatid.add(subedList.get(i));
                            break;
                        }
                    }
                }

                vs.setStringArray("SubscribeNewsCatagories", subedNewsCatid.toArray(new String[subedNewsCatid.size()]));
            }

        });
    }

    @Click(R.id.sort_card)
    public void sortCard() {
        // Drag mode starts only with at least one subscribed card and the label showing the sort
        // text. The label then switches to the sorted text and is hidden while the drag list is
        // shown.
        if (subedList != null && subedList.size() > 0 && tv.getText().equals(getResources().getString(R.string.subscriber_card_sort))) {
            dragListView.setVisibility(View.VISIBLE);

            // The adapter is built over subedList; on exit, its getStringList result is read back
            // as the new order.
            adapter = new DragListAdapter(CardSubscription.this, subedList);
            dragListView.setAdapter(adapter);

            scrollview.setVisibility(View.GONE);

            tv.setText(getResources().getString(R.string.subscriber_card_sorted));
            tv.setVisibility(View.INVISIBLE);

        } else if (tv.getText().equals(getResources().getString(R.string.subscriber_card_sorted))) {
            //保存排序
            List<String> sl = adapter.getStringList();
            // A null or empty result keeps the previous order and skips the save; the rows are
            // redrawn either way.
            if (sl != null && sl.size() > 0) {
                subedList.clear();
                for (String cardId : sl) {
                    subedList.add(cardId);
                }
                // saves the new order, and the news categories in it
                writeVS();
            }

            tv.setText(getResources().getString(R.string.subscriber_card_sort));
            tv.setVisibility(View.VISIBLE);

            dragListView.setVisibility(View.GONE);

            scrollview.setVisibility(View.VISIBLE);
            subscriberHolder.setVisibility(View.VISIBLE);
            subscriberHolder.removeAllViews();
            // Rows are rebuilt in the new order. These dividers carry a 1-pixel
            // top margin, unlike the ones from afterViews.
            for (int i = 0; i < subedList.size(); i++) {
                // createSubedItemView gives every rebuilt button its tag, listener and enabled
                // state again.
                View v = createSubedItemView(i, subedList.get(i));
                subscriberHolder.addView(v);
                View div = new View(this);
                div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                llp.topMargin = 1;
                div.setLayoutParams(llp);
                subscriberHolder.addView(div);
            }

            // The not-subscribed section is redrawn too, and shown again when it has ids.
            if (notSubedList != null && notSubedList.size() > 0) {
                notSubscriberView.setVisibility(View.VISIBLE);
                notSubscriberHolder.removeAllViews();
                View fDiv = new View(this);
                fDiv.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                fDiv.setLayoutParams(fllp);
                notSubscriberHolder.addView(fDiv);
                for (int i = 0; i < notSubedList.size(); i++) {
                    View v = createNotSubedItemView(i, notSubedList.get(i));
                    notSubscriberHolder.addView(v);
                    View div = new View(this);
                    div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    div.setLayoutParams(llp);
                    notSubscriberHolder.addView(div);
                }
            } else {
                notSubscriberView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void goBack() {
        // In drag mode, back saves the order and returns to the list exactly as the sorted branch
        // of sortCard does, instead of closing the screen.
        if (tv.getText().equals(getResources().getString(R.string.subscriber_card_sorted))) {
            //保存排序
            List<String> sl = adapter.getStringList();
            if (sl != null && sl.size() > 0) {
                subedList.clear();
                for (String cardId : sl) {
                    subedList.add(cardId);
                }
                writeVS();
            }

            tv.setText(getResources().getString(R.string.subscriber_card_sort));
            tv.setVisibility(View.VISIBLE);

            dragListView.setVisibility(View.GONE);

            scrollview.setVisibility(View.VISIBLE);
            subscriberHolder.setVisibility(View.VISIBLE);
            subscriberHolder.removeAllViews();
            for (int i = 0; i < subedList.size(); i++) {
                View v = createSubedItemView(i, subedList.get(i));
                subscriberHolder.addView(v);
                View div = new View(this);
                div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                llp.topMargin = 1;
                div.setLayoutParams(llp);
                subscriberHolder.addView(div);
            }

            if (notSubedList != null && notSubedList.size() > 0) {
                notSubscriberView.setVisibility(View.VISIBLE);
                notSubscriberHolder.removeAllViews();
                View fDiv = new View(this);
                fDiv.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                fDiv.setLayoutParams(fllp);
                notSubscriberHolder.addView(fDiv);
                for (int i = 0; i < notSubedList.size(); i++) {
                    View v = createNotSubedItemView(i, notSubedList.get(i));
                    notSubscriberHolder.addView(v);
                    View div = new View(this);
                    div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    div.setLayoutParams(llp);
                    notSubscriberHolder.addView(div);
                }
            } else {
                notSubscriberView.setVisibility(View.GONE);
            }
        } else {
            // Outside drag mode, back closes the activity.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through goBack, so it also leaves drag mode and saves the
        // order.
        goBack();
    }

    /**
     * Runs on the UI thread 100 ms after an add or delete tap. It rebuilds both holders, so the
     * disabled buttons are replaced by enabled ones. Unlike
     * afterViews, it makes a section visible again once its list is non-empty.
     */
    @UiThread(delay = 100)
    protected void changeSubedListDelay() {
        // One card has just moved, so either section may have gone empty or become non-empty; each
        // case hides or shows that section.
        if (subedList != null && subedList.size() > 0) {
            subscriberHolder.setVisibility(View.VISIBLE);
            subscriberHolder.removeAllViews();
            for (int i = 0; i < subedList.size(); i++) {
                View v = createSubedItemView(i, subedList.get(i));
                subscriberHolder.addView(v);
                View div = new View(this);
                div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                llp.topMargin = 1;
                div.setLayoutParams(llp);
                subscriberHolder.addView(div);
            }
        } else {
            // Reached when the last subscribed card has just been removed.
            subscriberHolder.setVisibility(View.GONE);
        }

        if (notSubedList != null && notSubedList.size() > 0) {
            notSubscriberView.setVisibility(View.VISIBLE);
            notSubscriberHolder.removeAllViews();
            View fDiv = new View(this);
            fDiv.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
            LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            fDiv.setLayoutParams(fllp);
            notSubscriberHolder.addView(fDiv);
            for (int i = 0; i < notSubedList.size(); i++) {
                View v = createNotSubedItemView(i, notSubedList.get(i));
                notSubscriberHolder.addView(v);
                View div = new View(this);
                div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                div.setLayoutParams(llp);
                notSubscriberHolder.addView(div);
            }
        } else {
            notSubscriberView.setVisibility(View.GONE);
        }
    }
}
