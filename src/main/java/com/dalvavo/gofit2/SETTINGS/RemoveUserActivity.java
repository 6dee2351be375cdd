/*
 * Shows a remove-user screen listing two fixed entries, each drawn with a profile image and a
 * name, with the row's delete button shown and its back button hidden. The entries come from two
 * parallel lists, name and images, filled in onCreate. The adapter takes its row count from name
 * and reads both lists at the same position. The toolbar's back arrow finishes the activity, and
 * the base context is wrapped for the locale from SystemModel.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.ArrayList;

public class RemoveUserActivity extends AppCompatActivity{
    ArrayList<String> name;
    ArrayList<Integer> images;
    public Toolbar tool;
    public boolean state=false;
    /**
     * Kept in a static field, so the adapter can be reached through the class after onCreate sets
     * it.
     */
    public static UserAdapter customAdapter;
    ListView listView;
    public int selectedPosition;
    Button back;
    RelativeLayout remove;
    RelativeLayout add;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removeswitchuser);
        tool=(Toolbar)findViewById(R.id.toolbar_center);
        TextView title =(TextView)findViewById(R.id.tool_center);
        title.setText("Remove User");
        setSupportActionBar(tool);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        // name and images are parallel: getCount uses name.size() and getView indexes images at
        // the same position, so images needs at least as many entries as name. A third name with
        // only two images would throw IndexOutOfBoundsException on the third row.
        name = new ArrayList<String>();
        name.add("user.one@mail.example");
        name.add("user.two@mail.example");

        images = new ArrayList<Integer>();
        images.add(R.drawable.ic_noti_facebook);
        images.add(R.drawable.ic_noti_facebook);

        remove=(RelativeLayout)findViewById(R.id.rl_remove);
        add = (RelativeLayout)findViewById(R.id.rl_add);

        customAdapter= new UserAdapter();
        listView=(ListView)findViewById(R.id.switchList);
        listView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();


    }

    public class UserAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and ignores convertView.
            LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View view=layoutInflater.inflate(R.layout.activity_custom_switchuser,null);
            ImageView imageview=(ImageView)view.findViewById(R.id.profile_image);
            TextView textView=(TextView)view.findViewById(R.id.Name);
            imageview.setImageResource(images.get(position));
            textView.setText(" "+name.get(position).toString());
            Button button = (Button)view.findViewById(R.id.btndelete);
            // back is a field, so after drawing it holds the back button of whichever row was
            // drawn last.
            back= (Button)view.findViewById(R.id.btnback);
            // INVISIBLE hides the back button but keeps its space in the row layout.
            button.setVisibility(View.VISIBLE);
            back.setVisibility(View.INVISIBLE);

            return view;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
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
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }


}
