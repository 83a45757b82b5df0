/*
 * Feeds a contact list to an Android list or auto-complete view and shows each contact as a name
 * row with a clear button. The full list given to updateContacts stays in mContacts, while mItems
 * holds the rows currently shown. getCount, getItem and getView all read mItems. The filter
 * rebuilds mItems from mContacts by a case-insensitive name prefix and then notifies the view. A
 * row's clear button does not change the list; it posts a ContactClearEvent on the shared bus.
 */
package com.galrenia.tracker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrenia.tracker.R;
import com.galrenia.tracker.models.Contact;
import com.galrenia.tracker.models.events.ContactClearEvent;
import com.galrenia.tracker.providers.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends ArrayAdapter {

    /**
     * Holds the caller's list by reference, not a copy, so filtering searches whatever that list
     * now contains. getContacts returns this same reference.
     */
    private List<Contact> mContacts;
    private List<Contact> mItems, mSuggestions;
    private LayoutInflater layoutInflater;

    private class ViewHolder {
        TextView text;
        ImageButton clear;
    }

    public FavoritesAdapter(Context context, int txtViewResourceId,
                            List<Contact> contacts) {
        super(context, txtViewResourceId);
        updateContacts(contacts);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Resets the shown rows to a copy of the whole list. For a null list nothing is shown, and
     * getContacts then returns null.
     */
    public void updateContacts(List<Contact> contacts){
        this.mContacts = contacts;
        this.mItems = new ArrayList<>();
        this.mSuggestions = new ArrayList<>();
        if (contacts != null)
            this.mItems.addAll(contacts);
        notifyDataSetChanged();
    }

    public List<Contact> getContacts(){
        return this.mContacts;
    }


    @Override
    public int getCount() {
        // Returns 0 if reading mItems throws.
        int count = 0;
        try {
            count = this.mItems.size();
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public Contact getItem(int position) {
        // An out-of-range position is caught and yields null instead of an exception.
        Contact contact = null;
        try {
            contact = this.mItems.get(position);
        } catch (Exception e) {
        }
        return contact;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_contacts_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView)convertView.findViewById(R.id.item_text);
            viewHolder.clear = (ImageButton)convertView.findViewById(R.id.item_clear);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind because row views are recycled. Without this, a
        // reused row's clear button would post the contact it showed before.
        final Contact contact = this.mItems.get(position);
        if (contact != null) {
            viewHolder.text.setText(this.mItems.get(position).getName());
            viewHolder.clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BusProvider.getBus().post(new ContactClearEvent(contact));
                }
            });
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            public String convertResultToString(Object resultValue) {
                // A chosen suggestion is turned back into text as the contact's name.
                return ((Contact) resultValue).getName();
            }
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults;
                if(constraint != null && mContacts != null) {
                    // A new list each pass, as the previous one may still be published.
                    mSuggestions = new ArrayList<>();
                    for (Contact c : mContacts) {
                        // Matches a name prefix, ignoring case: constraint "jo" keeps "John" and
                        // "JOANNE" but not "Bo Jo".
                        if (c.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            mSuggestions.add(c);
                        }
                    }
                    filterResults = new FilterResults();
                    filterResults.values = mSuggestions;
                    filterResults.count = mSuggestions.size();
                } else {
                    // With no constraint or no contacts, the result carries no values.
                    // publishResults then falls back to the whole mContacts when the constraint is
                    // null.
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    @SuppressWarnings("unchecked")
                    List<Contact> filteredList = (constraint != null) ? (ArrayList<Contact>) results.values : mContacts;

                    if (filteredList != null) {
                        // clear() empties the base ArrayAdapter's own storage. The rows come from
                        // mItems, which is rebuilt next.
                        clear();
                        mItems = new ArrayList<>();
                        for (Contact c : filteredList) {
                            mItems.add(c); //add the filtered result to the array adapter
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        };
    }


}
