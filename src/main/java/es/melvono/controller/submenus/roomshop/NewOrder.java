/*
 * Sets up the shop's first screen. Both flippers go to child 1, the My order button is enabled
 * only when the current shop's order has products, and a getShopCats request fills the category
 * list when its answer arrives. Tapping a category opens Products on the right flipper. My order
 * opens MyOrder and arms the modify button, whose handler returns either to the product list or,
 * after a clear, to the new-order intro. The categories list is shared with the adapter, so the
 * callback fills it in place and only needs to notify the adapter.
 */
package es.melvono.controller.submenus.roomshop;

import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.lorrobex.oss.android.animation.AnimationFactory.FlipDirection;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.RoomshopCategoriesAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Category;
import es.melvono.controller.utils.Utils;
import es.melvono.model.SynchQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrder {
    private RelativeLayout myLayout = null;
    private ViewFlipper leftFlipper = null;
    private ViewFlipper rightFlipper = null;
    /**
     * Filled in place by the request callback. The adapter holds this same list, and item clicks
     * index it by position.
     */
    private ArrayList<Category> categories = null;
    private RoomshopCategoriesAdapter adapter = null;
    /**
     * Passed unchanged to each Products screen opened from a category.
     */
    private boolean hasToReset = false;
    private Button modifyBtn = null;
    private Button myOrderBtn = null;
    
    public NewOrder(RelativeLayout rl, boolean reset){
        this.myLayout = rl;
        hasToReset = reset;
        myOrderBtn = (Button) rl.findViewById(R.id.roomshopBtnMyOrder);
        myOrderBtn.setText(Utils.texts.translate("My order"));
        
        leftFlipper = (ViewFlipper) myLayout.findViewById(R.id.roomshopFlipperLeft);
        rightFlipper = (ViewFlipper) myLayout.findViewById(R.id.roomshopFlipperRight);
        // Both flippers start on child 1 each time this screen is built.
        AnimationFactory.flipTransition(leftFlipper, FlipDirection.LEFT_RIGHT, 1);
        AnimationFactory.flipTransition(rightFlipper, FlipDirection.LEFT_RIGHT, 1); 
        
        
        // Shop id 1 uses purchasedProducts and any other id uses virtualPurchasedProducts. An
        // empty order leaves My order grey and disabled.
        if(((Utils.shopId == 1)&&(Utils.purchasedProducts.size()==0))||((Utils.shopId != 1)&&(Utils.virtualPurchasedProducts.size() == 0))){
            myOrderBtn.setEnabled(false);
            Drawable buttonActive = rl.getResources().getDrawable(R.xml.grey_button_actions);
            myOrderBtn.setBackground(buttonActive);
        }
        else{
            myOrderBtn.setEnabled(true);
            Drawable buttonActive = rl.getResources().getDrawable(R.xml.green_button_actions);
            myOrderBtn.setBackground(buttonActive);
        }
        
        TextView categoriesTitle = (TextView) rl.findViewById(R.id.categoriesTitle);
        categoriesTitle.setText(Utils.texts.translate("Categories"));
        TextView title = (TextView) rl.findViewById(R.id.roomshop_right_new_order_title);
        TextView text = (TextView) rl.findViewById(R.id.roomshop_right_new_order_text);
        title.setText(Utils.texts.translate("New order"));
        text.setText(Config.newOrderText);
        text.setMovementMethod(new ScrollingMovementMethod()); 
        
        // Created before the request so that the callback and the adapter share one list.
        categories = new ArrayList<Category>();
        //Create all web categories from JSONObject when the answer comes, on the UI thread, and tell
        //the list view; with no answer (SynchQuery tells the guest) the list stays empty
        getProductCategories(new SynchQuery(myLayout.getContext()){
            @Override
            protected void onPostExecute(JSONObject resultCats){
                super.onPostExecute(resultCats);
                // A null answer returns before notifying the adapter, so the list keeps what it
                // had, which is nothing on first load.
                if(resultCats == null)
                    return;
                // The try wraps the whole loop. A bad entry stops parsing at that point,
                // categories read before it stay, and the adapter is still notified.
                try {
                    JSONArray arrayCats = resultCats.getJSONArray("categories");
                    for(int i = 0; i < arrayCats.length(); i++){
                        JSONObject jsonCat = arrayCats.getJSONObject(i);
                        Category cat = new Category(jsonCat.getInt("id"), jsonCat.getString("name"), false);
                        categories.add(cat);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // adapter is assigned just below the request call, and this line relies on the
                // answer being handled after the constructor has set it.
                adapter.notifyDataSetChanged();
            }
        });
        
        //Create and set the adapter for the categories ArrayList
        adapter = new RoomshopCategoriesAdapter(myLayout.getContext(),categories);
        ListView categoriesList = (ListView) myLayout.findViewById(R.id.roomshopCategoriesList);
        categoriesList.setAdapter(adapter);
        
        //Setting button for going back
        Button back = (Button) myLayout.findViewById(R.id.roomshopBtnBack);
        back.setText(Utils.texts.translate("Back"));
        
        //Set necessary listeners
        categoriesList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Opens the Products view for the tapped category's id on child 2 of the right
                // flipper. Position indexes categories directly, so the list and the adapter must
                // keep the same order.
                AnimationFactory.flipTransition(rightFlipper, FlipDirection.LEFT_RIGHT, 2);
                @SuppressWarnings("unused")
                Products products = new Products(myLayout, categories.get(position).id, hasToReset);
            }
        });
        
        
        myOrderBtn.setOnClickListener(new OnClickListener(){
            @Override 
            public void onClick(View v){
                AnimationFactory.flipTransition(leftFlipper, FlipDirection.LEFT_RIGHT, 2);
                AnimationFactory.flipTransition(rightFlipper, FlipDirection.LEFT_RIGHT, 3);
                
                //Show my order
                @SuppressWarnings("unused")
                MyOrder myorder = new MyOrder(myLayout, rightFlipper, leftFlipper);
                // The modify button belongs to MyOrder's view and is reset on every My order
                // click. Utils.clearedOrder goes back to false, and the label, red background and
                // hint return to the modify state that a clear replaces.
                modifyBtn = (Button) myLayout.findViewById(R.id.modifyOrderBtn);
                Utils.clearedOrder = false;
                modifyBtn.setEnabled(true);
                modifyBtn.setText(Utils.texts.translate("Modify order"));
                Drawable buttonActiveGreen = myLayout.getResources().getDrawable(R.xml.red_button_actions);
                modifyBtn.setBackground(buttonActiveGreen);
                TextView text = (TextView) myLayout.findViewById(R.id.modifyOrderText);
                text.setText(Utils.texts.translate("Press this button to come back to products menu and modify your order"));
                //Set modify my order listener
                modifyBtn.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v){
                        AnimationFactory.flipTransition(leftFlipper, FlipDirection.RIGHT_LEFT, 1);
                        ExpandableListView list = (ExpandableListView) myLayout.findViewById(R.id.roomshopListProducts);
                        // After a clear, the right flipper returns to child 1, the new-order
                        // intro. Otherwise it returns to child 2, the product list, whose views
                        // are redrawn to pick up changed amounts.
                        if(Utils.clearedOrder){
                            AnimationFactory.flipTransition(rightFlipper, FlipDirection.RIGHT_LEFT, 1);
                        }
                        else{
                            AnimationFactory.flipTransition(rightFlipper, FlipDirection.RIGHT_LEFT, 2);
                            list.invalidateViews();
                            list.requestLayout();
                        }
                        // Disables My order if the order is now empty. This handler only disables
                        // it and never enables it again.
                        if(((Utils.shopId == 1)&&(Utils.purchasedProducts.size() == 0))||((Utils.shopId != 1)&&(Utils.virtualPurchasedProducts.size() == 0))){
                            myOrderBtn.setEnabled(false);
                            Drawable buttonActive = myLayout.getResources().getDrawable(R.xml.grey_button_actions);
                            myOrderBtn.setBackground(buttonActive);
                        }
                    }
                });
            }
        });
        back.setOnClickListener(new OnClickListener(){
            @Override 
            public void onClick(View v){
                // Back sends both flippers to child 0.
                AnimationFactory.flipTransition(rightFlipper, FlipDirection.RIGHT_LEFT, 0);
                AnimationFactory.flipTransition(leftFlipper, FlipDirection.RIGHT_LEFT, 0);
            }
        });
    }
    //Method to retrieve products categories: the given query sends the request and its completion
    //takes the answer
    public void getProductCategories(SynchQuery syncQuery){
        
        // The request names getShopCats and passes the current shop id as its only argument,
        // alongside the same device, version, token, room, guest and app fields that Invoice's
        // getTaxes sends. If building it throws, nothing is sent and the category list stays
        // empty.
        JSONObject jsonObj = new JSONObject();
        JSONObject args = new JSONObject();
        try{    
            jsonObj.put("device", "android");
            jsonObj.put("version", "1.0");
            jsonObj.put("token", Config.token);
            jsonObj.put("room", Config.room.id);
            jsonObj.put("guest", Config.guest.id);
            jsonObj.put("app", Config.sysname);
            jsonObj.put("method", "getShopCats");
            args.put("shop",Utils.shopId);
            jsonObj.put("arguments", args);
        
            syncQuery.execute(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
