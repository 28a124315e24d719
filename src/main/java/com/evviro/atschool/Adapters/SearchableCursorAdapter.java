package com.evviro.atschool.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.TextView;

import com.evviro.atschool.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This adapter backs an AutoCompleteTextView by matching a fixed list of strings on their prefix.
 * It builds a fresh cursor for each query.
 */
public class SearchableCursorAdapter extends CursorAdapter implements Filterable {

    // Index of the "display name" column:
    private static final int COLUMN_DISPLAY_NAME = 1;
    /**
     * This is the list searched on every filter, unless a FilterQueryProvider has been set.
     */
    List<String> mItems;

    public SearchableCursorAdapter(Context context, Cursor c, List<String> list) {
        super(context, c);
        this.mItems = list;
    }

    // Define how to bind from the cursor to a View:
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Column 1 is the "text" column of the cursor built in getCursorByQuery; column 0 holds
        // the "_id" that CursorAdapter requires.
        String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
        TextView textView = view.findViewById(R.id.optional_text_view);
        textView.setText(displayName);
    }

    // Define how to create a View (from R.layout.searchable_item):
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.searchable_item, parent, false);

        String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
        TextView textView = view.findViewById(R.id.optional_text_view);
        textView.setText(displayName);

        return view;
    }

    // This overrides convertToString() so that the second column
    // of the Cursor (the display text) is shown in the AutoCompleteTextView
    // when a row is clicked.

    @Override
    public String convertToString(Cursor cursor) {
        return cursor.getString(COLUMN_DISPLAY_NAME);
    }

    // Typing a character into the EditText initiates a Filter
    // operation on the AutoCompleteTextView's adapter.
    // This method overrides runQueryOnBackgroundThread() to do
    // the filtering and return a new Cursor object.
    // NOTE: This method is called by the Filter class defined
    // elsewhere -- we do not typically need to call it directly.


    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        // A FilterQueryProvider, when one is set, replaces the built-in prefix search entirely.
        FilterQueryProvider filter = getFilterQueryProvider();
        if (filter != null) {
            return filter.runQuery(constraint);
        }

        return getCursorByQuery(mItems, constraint.toString());
    }

    Cursor getCursorByQuery(List<String> items, String query) {
        List<String> itemsFiltered = new ArrayList<String>();
        for (String item : items) {
            // The match is a prefix match that ignores case, with Locale.US fixed so the device
            // language cannot change it. For example, "ma" matches "Main St" but not "Elm St,
            // Main".
            if (item.toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US))) {
                itemsFiltered.add(item);
            }
        }

        String[] columnNames = new String[]{"_id", "text"};
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);

        // addRow copies the values into the cursor, so a single array serves every row.
        Object[] values = new Object[]{0, "default"};
        for (int i = 0; i < itemsFiltered.size(); i++) {
            // Each _id is the row's position in the filtered list, so ids start again at 0 on
            // every query.
            values[0] = i;
            values[1] = itemsFiltered.get(i);
            matrixCursor.addRow(values);
        }

        return matrixCursor;
    }

}
