/*
 * Binds news items held as JSONObjects to list rows. Each row gets its headline, an age string
 * with the source name, a badge built by Shared.setNewsImg and a "new" marker chosen by comparing
 * the publish time with Config.newsIsNew. The item's url and id are written into the row's own
 * TextViews, so a click handler can read them back from the row.
 */
package no.syrolin.oilwidget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import no.syrolin.oilwidget.com.util;

import org.json.JSONObject;

class NewsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    private Activity context;
    private int viewId;
    private ArrayList<JSONObject> data;

    public NewsAdapter(Activity context, ArrayList<JSONObject> data, int viewId) {
        this.context = context;
        this.data = data;
        this.viewId = viewId;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(viewId, null);

        TextView txtHead = (TextView) vi.findViewById(R.id.txtRowHead);
        TextView txtPubAndNet = (TextView) vi.findViewById(R.id.txtRowPubAndNet);
        TextView txtNew = (TextView) vi.findViewById(R.id.txtNewsNew);

        TextView txtUrl = (TextView) vi.findViewById(R.id.txtRowURL);
        TextView txtId = (TextView) vi.findViewById(R.id.txtRowID);

        TextView imgLiveNews = (TextView) vi.findViewById(R.id.imgLiveNews);

        try {

            // head and net are required; if either is missing getString throws before any view is
            // written, and a recycled row keeps the previous item's text.
            String head = data.get(position).getString("head");
            String net = data.get(position).getString("net");

            // The three styling keys count as a group: if any is missing the badge is built from
            // the source name with null styling.
            try {
                String bgColor = data.get(position).getString("bgColor");
                String imgText = data.get(position).getString("imgText");
                String textColor = data.get(position).getString("textColor");

                Shared.setNewsImg(context, net, bgColor, imgText, textColor, imgLiveNews);
            } catch (Exception anotherEx) {
                Shared.setNewsImg(context, net, null, null, null, imgLiveNews);
                anotherEx.printStackTrace();
            }

            String url = data.get(position).getString("url");
            String id = data.get(position).getString("id");
            String pub = data.get(position).getString("pub");
            // pub is read with the pattern dd.MM.yyyy HH:mm:ss as a UTC time and converted to
            // local time.
            Date dateUTC = util.formatUTCDateStrToLocalDate(context, pub, "dd.MM.yyyy HH:mm:ss");
            Date dateNow = new Date();

            String timeComparingAt = util.getTimeString(dateUTC) + " ago";

            txtHead.setText(head);

            txtUrl.setText(url);
            txtId.setText(id);

            txtPubAndNet.setText(timeComparingAt + " - " + net);
            // Items published within the last hour are marked as new
            if (((dateNow.getTime() - dateUTC.getTime()) / 1000) > Config.newsIsNew) {
                // INVISIBLE rather than GONE keeps the marker's space in the layout; the age is
                // whole seconds, since the millisecond difference is divided by 1000 before the
                // compare.
                txtNew.setVisibility(View.INVISIBLE);
                txtNew.setText("");
            } else {
                txtNew.setVisibility(View.VISIBLE);
                txtNew.setText(R.string.New);
            }
        } catch (Exception ex) {
            // Any other failure is printed and the row is returned partly filled.
            ex.printStackTrace();
        }
        return vi;
    }
}
