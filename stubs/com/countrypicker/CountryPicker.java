/* Stand-in for the CountryPicker library (not served here): a dialog with a search field above a
 * list of all countries (English name and ISO 3166 code from java.util.Locale), sorted by name.
 * Typing filters the list by name; tapping a row reports the country to the listener. */
package com.countrypicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private final List<String[]> allCountries = new ArrayList<String[]>();
    private final List<String[]> shownCountries = new ArrayList<String[]>();
    private CountryPickerListener listener;
    private EditText searchEditText;
    private CountryAdapter adapter;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = getActivity();
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }
        loadCountries();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        searchEditText = new EditText(context);
        searchEditText.setHint("Search");
        searchEditText.setSingleLine(true);
        root.addView(searchEditText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        adapter = new CountryAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    String[] country = shownCountries.get(position);
                    listener.onSelectCountry(country[0], country[1]);
                }
            }
        });
        return root;
    }

    /** Fills the list with {name, code} pairs for every ISO country, sorted by name. */
    private void loadCountries() {
        allCountries.clear();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            allCountries.add(new String[] {name, code});
        }
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(allCountries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        shownCountries.clear();
        shownCountries.addAll(allCountries);
    }

    /** Keeps only the countries whose name contains the text, ignoring case. */
    private void filter(String text) {
        String query = text.toLowerCase(Locale.ENGLISH);
        shownCountries.clear();
        for (String[] country : allCountries) {
            if (country[0].toLowerCase(Locale.ENGLISH).contains(query)) {
                shownCountries.add(country);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** One row per shown country: the name, then the code. */
    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return shownCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context context = parent.getContext();
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                row = new LinearLayout(context);
                row.setPadding(padding, padding, padding, padding);
                row.addView(new TextView(context), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.addView(new TextView(context));
            }
            String[] country = shownCountries.get(position);
            ((TextView) row.getChildAt(0)).setText(country[0]);
            ((TextView) row.getChildAt(1)).setText(country[1]);
            return row;
        }
    }
}
