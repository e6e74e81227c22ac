/*
 * Fills the invoice view inside the given layout with one row per product in the current shop's
 * order, followed by a SUBTOTAL row, and then sends a getTaxes request for that subtotal. When the
 * answer arrives, tax rows and the total are added and Confirm is enabled. Confirm opens either
 * the parental-control step or the confirmation step with subtotal plus taxes, and Back returns
 * the right flipper to child 3. The constructor and its callback build up the subTotal and taxes
 * fields, and the button handlers read them later, so they hold the final amounts only after the
 * answer has been handled.
 */
package es.melvono.controller.submenus.roomshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.lorrobex.oss.android.animation.AnimationFactory.FlipDirection;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Utils;
import es.melvono.model.SynchQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and shows the invoice screen for the current order, then asks the server for taxes on the
 * subtotal. All work happens in the constructor, the taxes and the total when the server answers.
 */
public class Invoice {
    /**
     * Sum of amount times price over the listed products. It must be complete before getTaxes
     * reads it as the request amount, which is why the request is sent after the product loop.
     */
    private Float subTotal = Float.valueOf(0);
    /**
     * Sum of the tax prices from the server answer. It stays 0 until then, and entries that fail
     * to parse add nothing.
     */
    private Float taxes = Float.valueOf(0);
    private RelativeLayout myLayout = null;
    private ViewFlipper myFlipper = null;
    
    public Invoice(RelativeLayout rl, ViewFlipper vf){
        myLayout = rl;
        myFlipper = vf;
        
        //Retrieve layout elements
        LayoutInflater vi = (LayoutInflater) rl.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout productsList = (LinearLayout) rl.findViewById(R.id.invoiceListProducts);
        TextView title = (TextView) rl.findViewById(R.id.invoiceTitle);
        title.setText(Utils.texts.translate("Invoice"));
        TextView products = (TextView) rl.findViewById(R.id.invoiceProducts);
        products.setText(Utils.texts.translate("Products"));
        TextView taxesString = (TextView) rl.findViewById(R.id.invoiceTaxes);
        taxesString.setText(Utils.texts.translate("Taxes"));
        TextView totalPrice = (TextView) rl.findViewById(R.id.invoiceTotal);
        totalPrice.setText(Utils.texts.translate("Total price"));
        
        //Get purchased products
        int numberProducts;
        // Shop id 1 reads Utils.purchasedProducts and every other id reads
        // Utils.virtualPurchasedProducts. The loop below repeats the same choice, and it must
        // match so the indexes stay in range.
        if(Utils.shopId == 1)
          numberProducts = Utils.purchasedProducts.size();
        else
          numberProducts = Utils.virtualPurchasedProducts.size();
        
        //Refresh invoice elements
        productsList.removeAllViews();
        View itemView;
        TextView textName, textPrice;
        Integer amount;
        Float price;
        int i;
        String name;
        // Runs one step past the last product. With 3 products, i goes 0, 1, 2 for the product
        // rows, and i == 3 adds the SUBTOTAL row after subTotal holds all three amounts. With an
        // empty order, only the SUBTOTAL row is added, showing 0.
        for(i = 0; i <= numberProducts; i++){
            itemView = vi.inflate(R.layout.invoice_list_item, null);
            textName = (TextView) itemView.findViewById(R.id.invoiceListItemName);
            textPrice = (TextView) itemView.findViewById(R.id.invoiceListItemPrice);
            
            //Create every element of the display list
            if(i == numberProducts){
                textName.setText("SUBTOTAL");
                // Up to two decimals with no trailing zeros, so 12.5 prints as "12.5", 12.0 as "12"
                // and 0.5 as "0.5".
                DecimalFormat df = new DecimalFormat("0.##");
                String displayedPrice;
                // Config.hotel.currencyLeft puts the currency before the number; otherwise it goes
                // after, separated by one space.
                if(Config.hotel.currencyLeft)
                    displayedPrice = Config.hotel.currency+" "+df.format(subTotal);
                else
                    displayedPrice = df.format(subTotal)+" "+Config.hotel.currency;
                textPrice.setText(displayedPrice);
            }
            else{
                amount = 0;
                if(Utils.shopId == 1){
                    amount = Utils.purchasedProducts.get(i).amount;
                    // Price is stored as text and parsed here. Unlike the subtotal, it is printed
                    // with Float's own formatting, so a price of 3 shows as 3.0.
                    price = Float.parseFloat(Utils.purchasedProducts.get(i).price);
                    name = Utils.formatString(Utils.purchasedProducts.get(i).name, 30);
                }
                else{
                    amount = Utils.virtualPurchasedProducts.get(i).amount;
                    price = Float.parseFloat(Utils.virtualPurchasedProducts.get(i).price);
                    name = Utils.formatString(Utils.virtualPurchasedProducts.get(i).name, 30);
                }
                textName.setText(name);
                String displayedPrice;
                if(Config.hotel.currencyLeft)
                    displayedPrice = Config.hotel.currency+" "+price;
                else
                    displayedPrice = price+" "+Config.hotel.currency;
                // For amount 2 and price 3.5 the row reads "2 x 3.5", with the currency on its
                // configured side, and the next line adds 7.0 to subTotal.
                textPrice.setText(amount.toString()+" x "+displayedPrice);
                subTotal += amount*price;
            }
            productsList.addView(itemView);
        }
        
        //Begin with taxes list
        LinearLayout taxesList = (LinearLayout) rl.findViewById(R.id.invoiceListTaxes);
        //Refresh invoice elements
        taxesList.removeAllViews();
        ((LinearLayout) rl.findViewById(R.id.invoiceTotalValue)).removeAllViews();
        // The taxes and the total are shown when the server answers, on the UI thread, and only
        // then is Confirm enabled. If the request fails or the reply has no taxes, they stay empty
        // and Confirm stays off.
        getTaxes(new SynchQuery(rl.getContext()){
            @Override
            protected void onPostExecute(JSONObject result){
                super.onPostExecute(result);
                // A null result, or a reply without a taxes array, ends here and leaves the tax
                // list, the total and Confirm untouched.
                JSONArray jsonTaxes = (result == null) ? null : result.optJSONArray("taxes");
                if(jsonTaxes == null)
                    return;
                View itemView;
                TextView textName, textPrice;
                for(int i = 0; i < jsonTaxes.length(); i++){
                    // Each tax entry is parsed on its own, so a malformed entry is logged and
                    // skipped while the rest are still shown and summed.
                    try {
                        itemView = vi.inflate(R.layout.invoice_list_item, null);
                        textName = (TextView) itemView.findViewById(R.id.invoiceListItemName);
                        textPrice = (TextView) itemView.findViewById(R.id.invoiceListItemPrice);
                        
                        //Create every element of the display list
                        JSONObject obj = jsonTaxes.getJSONObject(i);
                        String priceValue = obj.getString("price");
                        // Each entry needs name, value and price. The row label is the name
                        // followed by the value in brackets, and the price text is shown exactly
                        // as received.
                        textName.setText(obj.getString("name")+" ("+obj.getString("value")+")");
                        String displayedPrice = Config.hotel.currencyLeft ? Config.hotel.currency+" "+priceValue : priceValue+" "+Config.hotel.currency;
                        textPrice.setText(displayedPrice);
                        taxesList.addView(itemView);
                        // The price text is parsed to a float and added to taxes. With subTotal 10
                        // and taxes 1.05, the total row below shows 11.05.
                        taxes += Float.valueOf(priceValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                TextView textTotal = (TextView) rl.findViewById(R.id.invoiceTotal);
                // The heading set to Total price in the constructor is changed to Total once the
                // answer is in.
                textTotal.setText(Utils.texts.translate("Total"));
                itemView = vi.inflate(R.layout.invoice_list_item, null);
                textName = (TextView) itemView.findViewById(R.id.invoiceListItemName);
                textPrice = (TextView) itemView.findViewById(R.id.invoiceListItemPrice);
                textName.setText("");
                DecimalFormat df = new DecimalFormat("0.##");
                // Uses the same 0.## format as the subtotal, so the sum is rounded to at most two
                // decimals with trailing zeros dropped.
                String displayedPrice = (Config.hotel.currencyLeft) ? Config.hotel.currency+" "+df.format(subTotal + taxes) : df.format(subTotal + taxes)+" "+Config.hotel.currency; 
                textPrice.setText(displayedPrice);
                LinearLayout total = (LinearLayout) rl.findViewById(R.id.invoiceTotalValue);
                // Cleared again before adding, so the total area holds a single row.
                total.removeAllViews();
                total.addView(itemView);
                rl.findViewById(R.id.invoiceConfirmBtn).setEnabled(true);
            }
        });
        
        //Set buttons
        Button confirmBtn = (Button) rl.findViewById(R.id.invoiceConfirmBtn);
        Button backBtn = (Button) rl.findViewById(R.id.invoiceBackBtn);
        
        confirmBtn.setText(Utils.texts.translate("Confirm order"));
        // Enabled when the taxes are in (above).
        confirmBtn.setEnabled(false);
        backBtn.setText(Utils.texts.translate("Back"));
        //Set listeners for buttons
        confirmBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
               // A parentalCode other than -1 sends the order through ParentalControl on child 12,
               // and -1 goes straight to Confirmation on child 5. Both receive subTotal + taxes as
               // the amount, so the value depends on whether the tax answer has been handled.
               if(Config.guest.parentalCode != -1){
                   AnimationFactory.flipTransition(myFlipper, FlipDirection.LEFT_RIGHT, 12);
                   @SuppressWarnings("unused")
                ParentalControl pcLayout = new ParentalControl(myLayout, myFlipper, subTotal + taxes);
               }
               else{
                   AnimationFactory.flipTransition(myFlipper, FlipDirection.LEFT_RIGHT, 5);
                   @SuppressWarnings("unused")
                Confirmation confLayout = new Confirmation(myLayout,myFlipper, subTotal + taxes);
               }
            }
        });
        backBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Back flips the right flipper to child 3, the same child NewOrder flips to when
                // it opens MyOrder.
                AnimationFactory.flipTransition(myFlipper, FlipDirection.RIGHT_LEFT, 3);
            }
        });
    }
    
    /**
     * Sends the getTaxes request for the current subtotal with the given query, whose completion
     * takes the "taxes" array.
     */
    public void getTaxes(SynchQuery syncQuery){
        // The request carries device, version, token, room, guest and app from Config, the method
        // name, and an arguments object whose amount is the current subTotal. If building it
        // throws, the exception is logged and the query is never executed, so no tax answer is
        // handled and Confirm stays disabled.
        JSONObject jsonObj = new JSONObject();
        JSONObject args = new JSONObject();
        ArrayList<String> errors = new ArrayList<String>();
        try{    
            jsonObj.put("device", "android");
            jsonObj.put("version", "1.0");
            jsonObj.put("token", Config.token);
            jsonObj.put("room", Config.room.id);
            jsonObj.put("guest", Config.guest.id);
            jsonObj.put("app", Config.sysname);
            jsonObj.put("method", "getTaxes");
            args.put("amount", subTotal);
            jsonObj.put("arguments", args);
        
            syncQuery.execute(jsonObj);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
