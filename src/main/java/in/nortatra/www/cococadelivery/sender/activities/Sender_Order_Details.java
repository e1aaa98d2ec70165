/*
 * Shows one order's details from order lists cached in SessionManager, without a network call.
 * onCreate picks the cache by the "type" extra, and the matching loader parses that cache's two
 * JSON arrays with Gson. orderdetails keeps only the entries whose inventory_unique_id equals the
 * "orderid" extra and appends them to the fields list1 and list2. showdetails then writes the
 * first header's values into the text views and hands the product rows to the inner RLVAdaper. The
 * screen forces an English locale in onCreate and onResume and plays slide animations when it
 * closes.
 */
package in.nortatra.www.cococadelivery.sender.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sender_Order_Details extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * These fields collect the matching header (list1) and product rows (list2). The loaders'
     * locals and orderdetails' parameters reuse these names, so only this.list1 and this.list2
     * refer to the fields.
     */
    ArrayList<HashMap<String, String>> list1 = new ArrayList<>();
    ArrayList<HashMap<String, String>> list2 = new ArrayList<>();
    String type, orderid;
    SessionManager session;
    /**
     * showdetails sets text on tv0 to tv26 in steps of two, then on tv30, tv31, tv32, tv34 and
     * tv36; the other views here only get the typeface.
     */
    TextView tv0, tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12,tv13,tv14,tv15,tv16,tv17,tv18,tv19,tv20,tv21,tv22,tv23,tv24,tv25,tv26,tv27, tv29,tv30,tv31,tv32,tv33,tv34,tv35,tv36;
    Typeface custom_font,custom_font1;
    TextView ab_tv1,tv;
    LinearLayout lay_back,lay_frame1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the English configuration already
        // applied.
        setLocale();
        setContentView(R.layout.activity_sender__order__details);
        session= new SessionManager(getApplicationContext());
        // Regular is used for headings and most text; Italic only for the price and quantity cells
        // in RLVAdaper.
        custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(),  "fonts/OpenSans-Regular.ttf");
        custom_font1 = Typeface.createFromAsset(getApplicationContext().getAssets(),  "fonts/OpenSans-Italic.ttf");
        lay_frame1=(LinearLayout)findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);
        ab_tv1=(TextView)findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText("Order Details");

        lay_back=(LinearLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Replaces the default exit animation; it is called right after finish so the
                // transition applies to this close.
                overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            }
        });
        tv=(TextView)findViewById(R.id.tv);
        tv.setTypeface(custom_font);

        tv0= (TextView)findViewById(R.id.tv0);
        tv0.setTypeface(custom_font);
        tv1 = (TextView)findViewById(R.id.tv1);
        tv1.setTypeface(custom_font);
        tv2 = (TextView)findViewById(R.id.tv2);
        tv2.setTypeface(custom_font);
        tv3 = (TextView)findViewById(R.id.tv3);
        tv3.setTypeface(custom_font);
        tv4 = (TextView)findViewById(R.id.tv4);
        tv4.setTypeface(custom_font);
        tv5 = (TextView)findViewById(R.id.tv5);
        tv5.setTypeface(custom_font);
        tv6 = (TextView)findViewById(R.id.tv6);
        tv6.setTypeface(custom_font);
        tv7 = (TextView)findViewById(R.id.tv7);
        tv7.setTypeface(custom_font);
        tv8 = (TextView)findViewById(R.id.tv8);
        tv8.setTypeface(custom_font);
        tv9 = (TextView)findViewById(R.id.tv9);
        tv9.setTypeface(custom_font);
        tv10 = (TextView)findViewById(R.id.tv10);
        tv10.setTypeface(custom_font);
        tv11 = (TextView)findViewById(R.id.tv11);
        tv11.setTypeface(custom_font);
        tv12 = (TextView)findViewById(R.id.tv12);
        tv12.setTypeface(custom_font);
        tv13 = (TextView)findViewById(R.id.tv13);
        tv13.setTypeface(custom_font);
        tv14 = (TextView)findViewById(R.id.tv14);
        tv14.setTypeface(custom_font);
        tv15 = (TextView)findViewById(R.id.tv15);
        tv15.setTypeface(custom_font);
        tv16 = (TextView)findViewById(R.id.tv16);
        tv16.setTypeface(custom_font);
        tv17 = (TextView)findViewById(R.id.tv17);
        tv17.setTypeface(custom_font);
        tv18 = (TextView)findViewById(R.id.tv18);
        tv18.setTypeface(custom_font);
        tv19 = (TextView)findViewById(R.id.tv19);
        tv19.setTypeface(custom_font);
        tv20 = (TextView)findViewById(R.id.tv20);
        tv20.setTypeface(custom_font);
        tv21 = (TextView)findViewById(R.id.tv21);
        tv21.setTypeface(custom_font);
        tv22 = (TextView)findViewById(R.id.tv22);
        tv22.setTypeface(custom_font);
        tv23 = (TextView)findViewById(R.id.tv23);
        tv23.setTypeface(custom_font);
        tv24= (TextView)findViewById(R.id.tv24);
        tv24.setTypeface(custom_font);
        tv25= (TextView)findViewById(R.id.tv25);
        tv25.setTypeface(custom_font);
        tv26= (TextView)findViewById(R.id.tv26);
        tv26.setTypeface(custom_font);
        tv27= (TextView)findViewById(R.id.tv27);
        tv27.setTypeface(custom_font);
        tv29= (TextView)findViewById(R.id.tv29);
        tv29.setTypeface(custom_font);
        tv30= (TextView)findViewById(R.id.tv30);
        tv30.setTypeface(custom_font);
        tv31= (TextView)findViewById(R.id.tv31);
        tv31.setTypeface(custom_font);
        tv32= (TextView)findViewById(R.id.tv32);
        tv32.setTypeface(custom_font);
        tv33= (TextView)findViewById(R.id.tv33);
        tv33.setTypeface(custom_font);
        tv34= (TextView)findViewById(R.id.tv34);
        tv34.setTypeface(custom_font);
        tv35= (TextView)findViewById(R.id.tv35);
        tv35.setTypeface(custom_font);
        tv36= (TextView)findViewById(R.id.tv36);
        tv36.setTypeface(custom_font);


        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        layoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Both extras are read as strings: type selects the cache, and orderid is compared against
        // inventory_unique_id in orderdetails.
        type = getIntent().getStringExtra("type");
        orderid=getIntent().getStringExtra("orderid");
        // "2" loads the delivered cache, "3" pending, "4" cancelled and "6" reports; any other
        // value closes the screen at once without showing data.
        if(type.equals("2")){
            deliveredorders(orderid);
        }else if(type.equals("3")){
            pendingorders(orderid);
        }else if(type.equals("4")){
            cancelledorders(orderid);
        }else if(type.equals("6")){
            orderreports(orderid);
        }else{
            finish();
            overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        }

    }

    @Override
    public void onBackPressed() {
        // Applies the same slide animation to the back key as lay_back does.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
    }

    private void deliveredorders(String orderid) {
        Gson gson = new Gson();
        HashMap<String, String> delivered = session.getDeliveredSession();
        // With the raw ArrayList class, Gson yields a list of its own map objects rather than
        // typed HashMaps. The JSONArray built in orderdetails wraps each map as a JSONObject, so
        // the values are read back through JSON. A null cache string gives a null list here.
        ArrayList<HashMap<String, String>> list1 = gson.fromJson(delivered.get(SessionManager.KEY_DELIVERED1), ArrayList.class);
        ArrayList<HashMap<String, String>> list2 = gson.fromJson(delivered.get(SessionManager.KEY_DELIVERED2), ArrayList.class);
        orderdetails(orderid, list1, list2);
    }
    private void pendingorders(String orderid) {
        Gson gson = new Gson();
        HashMap<String, String> delivered = session.getPendingSession();
        // Same steps as deliveredorders with the PENDING slots; the local named delivered holds
        // the pending map.
        ArrayList<HashMap<String, String>> list1 = gson.fromJson(delivered.get(SessionManager.KEY_PENDING1), ArrayList.class);
        ArrayList<HashMap<String, String>> list2 = gson.fromJson(delivered.get(SessionManager.KEY_PENDING2), ArrayList.class);
        orderdetails(orderid, list1, list2);
    }
    private void cancelledorders(String orderid) {
        Gson gson = new Gson();
        HashMap<String, String> delivered = session.getCancelledSession();
        // Same steps again with the CANCELLED slots.
        ArrayList<HashMap<String, String>> list1 = gson.fromJson(delivered.get(SessionManager.KEY_CANCELLED1), ArrayList.class);
        ArrayList<HashMap<String, String>> list2 = gson.fromJson(delivered.get(SessionManager.KEY_CANCELLED2), ArrayList.class);
        orderdetails(orderid, list1, list2);
    }
    private void orderreports(String orderid) {
        Gson gson = new Gson();
        HashMap<String, String> delivered = session.getReportsSession();
        // Reports use slots 2 and 3 for headers and products; slot 1 is not read on this screen.
        ArrayList<HashMap<String, String>> list1 = gson.fromJson(delivered.get(SessionManager.KEY_REPORTS2), ArrayList.class);
        ArrayList<HashMap<String, String>> list2 = gson.fromJson(delivered.get(SessionManager.KEY_REPORTS3), ArrayList.class);
        orderdetails(orderid, list1, list2);
    }

    /**
     * Filters both cached lists down to one order. Example: with orderid "A7", headers for A7 and
     * B2, and products for A7, B2 and A7, list1 gains one map and list2 gains two, in their
     * original order. A header missing any of its twenty keys makes getString throw JSONException,
     * which ends both scans.
     */
    private void orderdetails(String orderid, ArrayList<HashMap<String, String>> list1, ArrayList<HashMap<String, String>> list2) {

        try {
            JSONArray array1 = new JSONArray(list1);
            // The loop is bounded by the list size, which equals the JSONArray length because the
            // array is built from the same list.
            for (int i = 0; i < list1.size(); i++) {
                JSONObject obj1 = array1.getJSONObject(i);
                String uid1 = obj1.getString("inventory_unique_id");
                // The call is made on orderid, so orderid has to be non-null. Every header with a
                // matching id is copied, not just the first.
                if (orderid.equals(uid1)) {
                    String inv_status = obj1.getString("inv_status");
                    String inv_status_detail = obj1.getString("inv_status_detail");
                    String inventory_unique_id = obj1.getString("inventory_unique_id");
                    String order_from = obj1.getString("order_from");
                    String customer_name = obj1.getString("customer_name");
                    String contact_number = obj1.getString("contact_number");
                    String building_no = obj1.getString("building_no");
                    String timing = obj1.getString("timing");
                    String sub_total = obj1.getString("sub_total");
                    String vat_percentage = obj1.getString("vat_percentage");
                    String vat_amount = obj1.getString("vat_amount");
                    String invoice_date = obj1.getString("invoice_date");
                    String email_id = obj1.getString("email_id");
                    String landmark = obj1.getString("landmark");
                    String shipping_charge = obj1.getString("shipping_charge");
                    String grand_total = obj1.getString("grand_total");
                    String payment_type = obj1.getString("payment_type");
                    String country = obj1.getString("country");
                    String country_area = obj1.getString("country_area");
                    String comments = obj1.getString("comments");

                    // Copies the fields into a plain HashMap so that showdetails reads simple
                    // strings under the same key names.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("inv_status", inv_status);
                    map.put("inv_status_detail", inv_status_detail);
                    map.put("inventory_unique_id", inventory_unique_id);
                    map.put("order_from", order_from);
                    map.put("customer_name", customer_name);
                    map.put("contact_number", contact_number);
                    map.put("building_no", building_no);
                    map.put("timing", timing);
                    map.put("sub_total", sub_total);
                    map.put("vat_percentage", vat_percentage);
                    map.put("vat_amount", vat_amount);
                    map.put("invoice_date", invoice_date);
                    map.put("email_id", email_id);
                    map.put("landmark", landmark);
                    map.put("shipping_charge", shipping_charge);
                    map.put("grand_total", grand_total);
                    map.put("payment_type", payment_type);
                    map.put("country", country);
                    map.put("country_area", country_area);
                    map.put("comments", comments);
                    // Appends to the field, not to the parameter list1 being scanned.
                    this.list1.add(map);
                }
            }
            JSONArray array2 = new JSONArray(list2);
            for (int i = 0; i < list2.size(); i++) {
                JSONObject obj2 = array2.getJSONObject(i);
                String uid2 = obj2.getString("inventory_unique_id");
                // Product rows match on the same id, so list2 holds only this order's lines; their
                // order sets the row order in the RecyclerView.
                if (orderid.equals(uid2)) {
                    String product_name = obj2.getString("product_name");
                    String product_price = obj2.getString("product_price");
                    String product_quantity = obj2.getString("product_quantity");
                    String product_total_price = obj2.getString("product_total_price");
                    String inventory_unique_id = obj2.getString("inventory_unique_id");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("product_name", product_name);
                    map.put("product_price", product_price);
                    map.put("product_quantity", product_quantity);
                    map.put("product_total_price", product_total_price);
                    map.put("inventory_unique_id", inventory_unique_id);
                    this.list2.add(map);
                }
            }
        } catch (JSONException e) {
            // Only logs the error; control falls through to showdetails with whatever entries were
            // appended before the failure.
            e.printStackTrace();
        }
        // Passes the fields, so showdetails sees the filtered lists rather than the full caches.
        showdetails(this.list1, this.list2);
    }

    /**
     * Reads only list1.get(0), so it expects at least one matching header; with several matches,
     * the rest are ignored. Each value is already a String, so toString returns it unchanged, and
     * a null value would throw.
     */
    private void showdetails(ArrayList<HashMap<String, String>> list1, ArrayList<HashMap<String, String>> list2) {


        String inv_status_detail = list1.get(0).get("inv_status_detail").toString();
        String inventory_unique_id = list1.get(0).get("inventory_unique_id").toString();
        String order_from = list1.get(0).get("order_from").toString();
        String customer_name = list1.get(0).get("customer_name").toString();
        String contact_number = list1.get(0).get("contact_number").toString();
        String building_no = list1.get(0).get("building_no").toString();
        String timing = list1.get(0).get("timing").toString();
        String sub_total = list1.get(0).get("sub_total").toString();
        String vat_percentage = list1.get(0).get("vat_percentage").toString();
        String vat_amount = list1.get(0).get("vat_amount").toString();
        String invoice_date = list1.get(0).get("invoice_date").toString();
        String email_id = list1.get(0).get("email_id").toString();
        String landmark = list1.get(0).get("landmark").toString();
        String shipping_charge = list1.get(0).get("shipping_charge").toString();
        String grand_total = list1.get(0).get("grand_total").toString();
        String payment_type = list1.get(0).get("payment_type").toString();
        String country = list1.get(0).get("country").toString();
        String country_area = list1.get(0).get("country_area").toString();
        String comments = list1.get(0).get("comments").toString();

        tv0.setText(inv_status_detail);
        tv2.setText(inventory_unique_id);
        tv4.setText(invoice_date);
        tv6.setText(order_from);
        tv8.setText(customer_name);
        tv10.setText(contact_number);
        tv12.setText(email_id);
        tv14.setText(building_no);
        tv16.setText(landmark);
        tv18.setText(country_area);
        tv20.setText(country);
        tv22.setText(timing);
        tv24.setText(payment_type);
        tv26.setText(comments);
        tv30.setText(sub_total);
        // Label and rate are joined here: vat_percentage "5" shows as "GST (5)", and no percent
        // sign is added.
        tv31.setText("GST ("+vat_percentage+")");
        tv32.setText( vat_amount );
        tv34.setText(shipping_charge);
        tv36.setText(grand_total);

        // The adapter keeps a reference to this.list2 itself, so later changes to that list would
        // show after another notify.
        adapter = new RLVAdaper(Sender_Order_Details.this,list2);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the English configuration each time the screen returns to the foreground.
        setLocale();
    }

    private void setLocale() {
        // Sets both the JVM default locale and the base context's resource configuration to
        // English; the new Configuration carries only the locale field.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }



    /**
     * Binds one product row per entry of alName using list_sender_product, so the row count is
     * alName's size.
     */
    private class RLVAdaper extends RecyclerView.Adapter<RLVAdaper.ViewHolder>{
        Context context;
        ArrayList<HashMap<String,String>> alName;

        public RLVAdaper(Context context,ArrayList<HashMap<String,String>> alName){
            this.alName=alName;
            this.context=context;
        }

        @Override
        public RLVAdaper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sender_product,parent,false);
            RLVAdaper.ViewHolder viewHolder = new RLVAdaper.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RLVAdaper.ViewHolder holder, int position) {
            // Reads the four product keys copied in orderdetails; inventory_unique_id is also in
            // each map but is not shown.
            String product_name= alName.get(position).get("product_name").toString();
            String product_price= alName.get(position).get("product_price").toString();
            String product_quantity= alName.get(position).get("product_quantity").toString();
            String product_total_price= alName.get(position).get("product_total_price").toString();

            holder.name.setText(product_name);
            holder.price2.setText(product_price);
            holder.qty2.setText(product_quantity);
            holder.total.setText(product_total_price);

        }

        @Override
        public int getItemCount() {
            return alName.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * price1 and qty1 get only a typeface here; bound values go to name, price2, qty2 and
             * total.
             */
            public TextView name, price2,qty2,total,price1,qty1;
            public View view;

            /**
             * Looks up each view once per holder so that onBindViewHolder only sets text. The
             * typefaces come from the activity's fields, which onCreate loads before any adapter
             * exists.
             */
            public ViewHolder(View view1) {
                super(view1);
                name = (TextView)view1.findViewById(R.id.name);
                name.setTypeface(custom_font);
                price1 = (TextView)view1.findViewById(R.id.price1);
                price1.setTypeface(custom_font1);
                price2 = (TextView)view1.findViewById(R.id.price2);
                price2.setTypeface(custom_font1);
                qty1 = (TextView)view1.findViewById(R.id.qty1);
                qty1.setTypeface(custom_font1);
                qty2 = (TextView)view1.findViewById(R.id.qty2);
                qty2.setTypeface(custom_font1);
                total = (TextView)view1.findViewById(R.id.total);
                total.setTypeface(custom_font);

            }
        }
    }

}
