/*
 * A ListFragment that fills arrayOfDevices from every row of the Device table in onCreate, then
 * wraps that list in a DeviceAdapter. The load goes through DBHelper, whose constructor may seed
 * the table first. The finally block deletes all rows and closes the database, so the table is
 * empty after each load. The host activity must implement OnHeadlineSelectedListener, which
 * onAttach enforces.
 */
package com.zalnotix.smartswitch;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list fragment representing a list of Devices. When an article fragment
 * is present, the list uses single choice mode.
 * <p/>
 * Activities containing this fragment MUST implement the {@link HeadlinesFragment.OnHeadlineSelectedListener}
 * interface.
 */

public class HeadlinesFragment extends ListFragment {

    DeviceAdapter adapter;
    /**
     * Handed to the adapter by reference, so switch toggles change these Device objects.
     */
    ArrayList<Device> arrayOfDevices = new ArrayList<>();

    private OnHeadlineSelectedListener mListener;
    private SQLiteDatabase newDB;

    private String tableName = DBHelper.tableName;


    public interface OnHeadlineSelectedListener {
        public void onArticleSelected(String article);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize database
        openAndQueryDatabase();


        // Create the adapter to convert the array to views


        adapter = new DeviceAdapter(getActivity(), arrayOfDevices);

        // Attach the adapter to a ListView

        setListAdapter(adapter);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Single choice mode is set only when the layout also holds article_fragment.
        if (getFragmentManager().findFragmentById(R.id.article_fragment) != null) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    private void openAndQueryDatabase() {

        try {
            // The application context is passed, so DBHelper.currentContext ends up holding it.
            DBHelper dbHelper = new DBHelper(getActivity().getApplicationContext());
            newDB = dbHelper.getWritableDatabase();
            Cursor c = newDB.rawQuery("SELECT icon_on, icon_off,DeviceName,status FROM " + tableName, null);
            if (c != null) {
                // On an empty table moveToFirst is false, and the list stays empty.
                if (c.moveToFirst()) {
                    do {

                        int icon_on = c.getInt(c.getColumnIndex("icon_on"));
                        int icon_off = c.getInt(c.getColumnIndex("icon_off"));
                        String DeviceName = c.getString(c.getColumnIndex("DeviceName"));
                        int stat = c.getInt(c.getColumnIndex("status"));
                        boolean status = false; //for int to boolean

                        // Only 1 means on; any other value, such as the seeded 0, loads as off.
                        if (stat == 1) {
                            status = true;
                        }

                        arrayOfDevices.add(new Device(icon_on, icon_off, DeviceName, status));

                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (SQLiteException se) {

        } finally {
            // Rows are cleared after loading; DBHelper inserts the defaults again
            if (newDB != null) {
                // Runs even when the query failed, and empties the table once its rows are in
                // memory.
                newDB.execSQL("DELETE FROM " + tableName);
                newDB.close();
            }
        }

    }


}
