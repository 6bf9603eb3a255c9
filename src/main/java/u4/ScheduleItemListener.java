/*
 * Binds a list of dealer contacts to rows showing each contact's name and phone text; a null list
 * gives no rows.
 */
package u4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvetor.ciaowarm.R;
import com.calvetor.model.AgencyServiceInfo;

import java.util.ArrayList;

/**
 * Contacts of the dealer on the service-info screen (name and phone; a tap dials). Despite its
 * name this is the contact list adapter, unrelated to w4.ScheduleItemListener.
 */
public class ScheduleItemListener extends BaseAdapter {
    private final Context context;
    private final ArrayList<AgencyServiceInfo.ContactInfo> contacts;

    /**
     * The list is held by reference, not copied, and getCount and getView read it on each call, so
     * its current contents are what the list shows.
     */
    public ScheduleItemListener(Context context, ArrayList<AgencyServiceInfo.ContactInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id; contacts carry no id used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has both texts rebound each time, so no text from its earlier contact
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_contact, parent, false);
        }
        TextView name = convertView.findViewById(R.id.tvContactName);
        TextView phone = convertView.findViewById(R.id.tvContactPhone);
        AgencyServiceInfo.ContactInfo contact = contacts.get(position);
        name.setText(contact.getContact_name());
        phone.setText(contact.getContact_phone());
        return convertView;
    }
}
