/*
 * Shows a settings screen of twelve notification categories, each row with its own toggle, plus an
 * "all" toggle above the list. Row states come from the default user's OpenNoticeModel.
 * getAllItemList turns its fields into NotificationsModel rows. update writes one row's new value
 * back into the matching field, then saves that model and the default user. The row order in
 * getAllItemList and the case numbers in update must stay aligned, because a row's list position
 * is the only key update gets. checkAllTrueFalse keeps the "all" toggle in step after loading and
 * after each row change.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.MODEL.NotificationsModel;
import com.dalvavo.gofit2.MODEL.OpenNoticeModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.ArrayList;
import java.util.List;

public class NotificationAccess extends AppCompatActivity
{
    List<NotificationsModel> notificationsModelList;
    ListView notificationsList;
    CustomAdaptor customAdaptor;
    public Toolbar toolbar;
    ToggleButton toggleButtonAll;
    public static boolean allSelected=false;

    /**
     * Notice settings object read from the default user's OpenNotice field; update changes its
     * flags and getAllItemList reads them, so both work on this one reference.
     */
    OpenNoticeModel openNoticeModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("Tracer","========NotificationAccess==== onCreate===:");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_notification);

        toolbar = (Toolbar) findViewById(R.id.toolbar_center);
        TextView tooltext = (TextView) findViewById(R.id.tool_center);
        tooltext.setText(getString(R.string.toolbar_notice));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        // Must be assigned before getAllItemList runs below, because that method reads every flag
        // from this object.
        openNoticeModel=UserModel.GetDefaultUser().OpenNotice;

        toggleButtonAll= (ToggleButton) findViewById(R.id.toggle);

        toggleButtonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle has already flipped when onClick runs, so isChecked gives the new
                // value that every row receives.
                boolean check = toggleButtonAll.isChecked();
                Log.e("adfasdf", check+"");
                // Each pass calls update, which saves both the notice model and the user, so one
                // tap here does twelve rounds of saves.
                for (int i=0;i<notificationsModelList.size();i++){
                    Log.e("Tracer","===========NotificationAccess=========notificationsModelList:-"+i+check+"-");
                    update(i,check);
                }

                // update changes only openNoticeModel, not the row objects, so the rows are
                // rebuilt from it; the adapter reads this field on each call, so
                // notifyDataSetChanged redraws the new list.
                notificationsModelList = getAllItemList();
                customAdaptor.notifyDataSetChanged();

            }
        });

        notificationsList = (ListView) findViewById(R.id.List);

        notificationsModelList=getAllItemList();

        customAdaptor = new CustomAdaptor();

        notificationsList.setAdapter(customAdaptor);

        // Sets the "all" toggle's starting state from the loaded flags.
        checkAllTrueFalse();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled by starting SettingHome explicitly and then finishing this screen.
                startActivity(new Intent(NotificationAccess.this, SettingHome.class));
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Replaces the base context with the one ConfigurationWrapper.wrapLocale returns for the
        // locale from SystemModel.GetLocale, so this activity's getString calls resolve through
        // that wrapped context.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    // Checks the "all" toggle only when every item is enabled.
    private void checkAllTrueFalse() {

        // Both flags start true; any enabled row clears isoff and any disabled row clears ison.
        // With twelve rows and one off, ison ends false and the toggle is unchecked. All-off and
        // mixed lists both end unchecked, while an empty list leaves ison true and checks it.
        boolean ison=true;
        boolean isoff=true;
        for(int j=0;j<notificationsModelList.size();j++)
            if(notificationsModelList.get(j).getStatus()){
                isoff=false;
            }else{
                ison=false;
            }
        if(ison)
            toggleButtonAll.setChecked(true);
        else if (isoff)
            toggleButtonAll.setChecked(false);
        else
            toggleButtonAll.setChecked(false);
    }

    /**
     * Reads the notificationsModelList field on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to show new data.
     */
    public class CustomAdaptor extends BaseAdapter
    {

        LayoutInflater layoutInflater = null;
        public CustomAdaptor() {
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return notificationsModelList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row model; callers that need the model must
            // index notificationsModelList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // A recycled row keeps its Holder in the view tag, so the child lookups run only when
            // a row is first inflated.
            if(view == null)
            {
                view = layoutInflater.inflate(R.layout.item_custom_notification, null);
                holder = new Holder();
                holder.txtTitle = (TextView) view.findViewById(R.id.textview);
                holder.icon = (ImageView) view.findViewById(R.id.image);
                holder.toggleButton=(ToggleButton)view.findViewById(R.id.toggle_Line);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder)view.getTag();
            }
            Log.e("getview", "called"+notificationsModelList.get(i).getStatus());
            // Both branches set the toggle explicitly, because a recycled view may still show the
            // previous row's state.
            if(notificationsModelList.get(i).getStatus())
            {
                holder.toggleButton.setChecked(true);
                // Re-evaluates the "all" toggle whenever an enabled row is drawn, so it also runs
                // while scrolling and redrawing.
                checkAllTrueFalse();

            }
            else
            {
                holder.toggleButton.setChecked(false);
            }
            holder.txtTitle.setText(notificationsModelList.get(i).getTitle());
            holder.icon.setImageResource(notificationsModelList.get(i).getImage());

            final Holder holder1 = holder;
            // A new listener is set on every bind, so a recycled toggle acts on the current
            // position i and not on the row it was first inflated for.
            holder.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean check = holder1.toggleButton.isChecked();
                    // The in-memory row is updated first so that checkAllTrueFalse and later
                    // redraws see the new value; update then stores it in the notice model and
                    // saves it.
                    notificationsModelList.get(i).setStatus(check);
                    update(i,check);
                    checkAllTrueFalse();
                }
            });


            return view;
        }

        public class Holder
        {
            TextView txtTitle;
            ImageView icon;
            ToggleButton toggleButton;
        }
    }

    /**
     * Maps a row position to one OpenNoticeModel field, in the same order as getAllItemList. It
     * then saves the notice model and the default user through saveInTx, each wrapped in a
     * one-element list. A position outside 0 to 11 matches no case, but both saves still run.
     */
    public void update(int i, boolean check){
        List<UserModel> rawList0= new ArrayList<>();
        List<OpenNoticeModel> rawList= new ArrayList<>();

        switch (i){
            case 0:
                openNoticeModel.IncomingCall=check;
                Log.e("Tracer","===========NotificationAccess=========openNoticeModel.IncomingCall===:"+check);
                break;
            case 1:
                openNoticeModel.Misscall=check;
                break;
            case 2:
                openNoticeModel.Email =check;
                break;
            case 3:
                openNoticeModel.Facebook=check;
                break;
            case 4:
                openNoticeModel.Line=check;
                break;
            case 5:
                openNoticeModel.SMS=check;
                break;
            case 6:
                openNoticeModel.Skype=check;
                break;
            case 7:
                openNoticeModel.Twitter=check;
                break;
            case 8:
                openNoticeModel.Wechat=check;
                break;
            case 9:
                openNoticeModel.WhatsApp=check;
                break;
            case 10:
                openNoticeModel.Calendar=check;
                break;
            case 11:
                openNoticeModel.Others=check;
                break;
        }

        rawList.add(openNoticeModel);
        OpenNoticeModel.saveInTx(rawList);

        rawList0.add(UserModel.GetDefaultUser());
        UserModel.saveInTx(rawList0);
        Log.e("Tracer","===========NotificationAccess=========openNoticeModel.IncomingCall==save=:-"+i+"-"+check);
    }

    /**
     * Builds a new list on every call, one row per notice field, with its title, the flag's
     * current value and its icon. These positions are the indexes update switches on, so adding or
     * reordering a row needs the same change there.
     */
    public List<NotificationsModel> getAllItemList()
    {
        List<NotificationsModel> allItems = new ArrayList<NotificationsModel>();
        allItems.add(new NotificationsModel(getString(R.string.noti_incoming_call), openNoticeModel.IncomingCall,             R.drawable.ic_noti_incoming_call));
        allItems.add(new NotificationsModel(getString(R.string.noti_miss_call),     openNoticeModel.Misscall,                  R.drawable.ic_missed_calls));
        allItems.add(new NotificationsModel(getString(R.string.noti_email),         openNoticeModel.Email,                     R.drawable.ic_noti_email));
        allItems.add(new NotificationsModel(getString(R.string.noti_facebook),      openNoticeModel.Facebook,                  R.drawable.ic_noti_facebook));
        allItems.add(new NotificationsModel(getString(R.string.noti_line),          openNoticeModel.Line,                      R.drawable.ic_noti_line));
        allItems.add(new NotificationsModel(getString(R.string.noti_sms),           openNoticeModel.SMS,                       R.drawable.ic_noti_sms));
        allItems.add(new NotificationsModel(getString(R.string.noti_skype),         openNoticeModel.Skype,                     R.drawable.ic_noti_skype));
        allItems.add(new NotificationsModel(getString(R.string.noti_twitter),       openNoticeModel.Twitter,                   R.drawable.ic_noti_twitter));
        allItems.add(new NotificationsModel(getString(R.string.noti_wechat),        openNoticeModel.Wechat,                    R.drawable.ic_noti_wechat));
        allItems.add(new NotificationsModel(getString(R.string.noti_whatsapp),      openNoticeModel.WhatsApp,                  R.drawable.ic_noti_whatsapp));
        allItems.add(new NotificationsModel(getString(R.string.noti_calendar),      openNoticeModel.Calendar,                  R.drawable.ic_set_calendar));
        allItems.add(new NotificationsModel(getString(R.string.noti_others),        openNoticeModel.Others,                    R.drawable.ic_noti_others));
        return allItems;
    }



}
