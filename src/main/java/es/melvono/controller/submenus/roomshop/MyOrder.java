/*
 * Shows the current shop's order in a list and wires the Clear order and Show invoice buttons. The
 * list is fed a copy of the shared order list, so it reflects the order as it was when the screen
 * was built. Clearing empties the shared list through setEmptyOrderText, sets Utils.clearedOrder
 * for NewOrder's modify handler, and turns the modify button into a New order button. Show invoice
 * opens Invoice on the right flipper. When the order is already empty on entry, setEmptyOrderText
 * runs at once and no click listeners are attached.
 */
package es.melvono.controller.submenus.roomshop;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.lorrobex.oss.android.animation.AnimationFactory.FlipDirection;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.RoomshopMyOrderAdapter;
import es.melvono.controller.utils.Product;
import es.melvono.controller.utils.Utils;

import java.util.ArrayList;

public class MyOrder {
    private RelativeLayout myLayout = null;
    private ViewFlipper   rightFlipper = null;
    private ViewFlipper   leftFlipper = null;
    /**
     * Each refresh gives this list a new RoomshopMyOrderAdapter instead of updating the old one.
     */
    private ListView myOrderList = null;
    private TextView productsString = null;
    private Button clearBtn = null;
    private Button showInvoiceBtn = null;
    
    /**
     * The right flipper comes before the left one, unlike the order of NewOrder's fields.
     */
    public MyOrder(RelativeLayout rl, ViewFlipper argRightFlipper, ViewFlipper argLeftFlipper){
        this.myLayout = rl;
        rightFlipper = argRightFlipper;
        leftFlipper = argLeftFlipper;
        myOrderList = (ListView) myLayout.findViewById(R.id.myOrdersList);
        productsString = (TextView) myLayout.findViewById(R.id.productsTitle);
        clearBtn = (Button) myLayout.findViewById(R.id.clearOrderBtn);
        showInvoiceBtn = (Button) myLayout.findViewById(R.id.showInvoiceBtn);
        clearBtn.setText(Utils.texts.translate("Clear order"));
        showInvoiceBtn.setText(Utils.texts.translate("Show invoice"));
        productsString.setText(Utils.texts.translate("Products"));
        
        TextView title = (TextView) rl.findViewById(R.id.myOrderTitle);
        title.setText(Utils.texts.translate("My order"));
        Button modifyBtn = (Button) rl.findViewById(R.id.modifyOrderBtn);
        TextView modifyText = (TextView) rl.findViewById(R.id.modifyOrderText);
        modifyBtn.setText(Utils.texts.translate("Modify order"));
        modifyText.setText(Utils.texts.translate("Press this button to come back to products menu and modify your order"));
        
        //Set clear button active
        clearBtn.setEnabled(true);
        Drawable buttonActiveGrey = rl.getResources().getDrawable(R.xml.red_button_actions);
        clearBtn.setBackground(buttonActiveGrey);
        
        //Set show invoice button active
        showInvoiceBtn.setEnabled(true);
        Drawable buttonActiveGreen = rl.getResources().getDrawable(R.xml.green_button_actions);
        showInvoiceBtn.setBackground(buttonActiveGreen);
        
        // Same shop choice as elsewhere: shop id 1 checks purchasedProducts, and any other id
        // checks virtualPurchasedProducts.
        if(((Utils.shopId == 1)&&(Utils.purchasedProducts.size()==0))||((Utils.shopId != 1)&&(Utils.virtualPurchasedProducts.size()== 0)))
             setEmptyOrderText();
        else{
            setOrderText();
            ArrayList<Product> list;
            RoomshopMyOrderAdapter adaptador;
            if(Utils.shopId == 1){
                // ArrayList.clone makes a shallow copy, so later removals from the shared list do
                // not change what this adapter holds, while the Product objects themselves are
                // shared.
                list = (ArrayList<Product>) Utils.purchasedProducts.clone();
                adaptador = new RoomshopMyOrderAdapter(myLayout.getContext(), myOrderList, list);
            }
            else{
                list = (ArrayList<Product>) Utils.virtualPurchasedProducts.clone();
                adaptador = new RoomshopMyOrderAdapter(myLayout.getContext(), myOrderList, list);
            }
            
            myOrderList.setAdapter(adaptador);
            //Set clear order button behavior
            clearBtn.setOnClickListener(new OnClickListener(){
               @Override
               public void onClick(View v){
                   // NewOrder's modify handler reads this flag to go back to the new-order intro
                   // instead of the product list.
                   Utils.clearedOrder = true;
                   setEmptyOrderText();
                   AnimationFactory.flipTransition(leftFlipper, FlipDirection.LEFT_RIGHT, 2);
                   Button modifyBtn = (Button) myLayout.findViewById(R.id.modifyOrderBtn);
                   // The modify button is relabelled New order with a green background, reversing
                   // the red Modify order state that NewOrder sets when it opens this screen.
                   modifyBtn.setText(Utils.texts.translate("New order"));
                   Drawable buttonActiveGreen = myLayout.getResources().getDrawable(R.xml.green_button_actions);
                   modifyBtn.setBackground(buttonActiveGreen);
                   TextView text = (TextView) myLayout.findViewById(R.id.modifyOrderText);
                   text.setText(Utils.texts.translate("Press this button to come back to products menu and do a new order"));
               }
            });
            
            //Set show invoice button behavior
            showInvoiceBtn.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    // The order is checked again at click time because the shared list may have
                    // been emptied since this screen was built. An empty order only resets the
                    // screen to its empty state.
                    if(((Utils.shopId == 1)&&(Utils.purchasedProducts.size() > 0))||((Utils.shopId != 1)&&(Utils.virtualPurchasedProducts.size()> 0))){
                        AnimationFactory.flipTransition(rightFlipper, FlipDirection.LEFT_RIGHT, 4);
                        @SuppressWarnings("unused")
                        Invoice invoice = new Invoice(myLayout, rightFlipper);
                    }
                    else
                        setEmptyOrderText();
                }
             });
        }
         
    }
    
    //Method to set empty my order text and disable buttons
    private void setEmptyOrderText(){
        //Set clear button inactive
        clearBtn.setEnabled(false);
        // The same grey drawable is used for both disabled buttons.
        Drawable buttonActiveGrey = myLayout.getResources().getDrawable(R.xml.grey_button_actions);
        clearBtn.setBackground(buttonActiveGrey);
        
        //Set show invoice button inactive
        showInvoiceBtn.setEnabled(false);
        showInvoiceBtn.setBackground(buttonActiveGrey);
        
        // Empties the current shop's shared list and Utils.mapAdapters, so the order is cleared
        // for every screen that reads them, not just this view.
        if(Utils.shopId == 1)
           Utils.purchasedProducts.clear();
        else
           Utils.virtualPurchasedProducts.clear();
        Utils.mapAdapters.clear();
        RoomshopMyOrderAdapter adaptador;
        ArrayList<Product> list;
        // The adapter is rebuilt from the now empty list, so the list view shows no rows.
        if(Utils.shopId == 1){
            list = (ArrayList<Product>) Utils.purchasedProducts.clone();
            adaptador = new RoomshopMyOrderAdapter(myLayout.getContext(), myOrderList, list);
        }
        else{
            list = (ArrayList<Product>) Utils.virtualPurchasedProducts.clone();
            adaptador = new RoomshopMyOrderAdapter(myLayout.getContext(), myOrderList, list);
        }
        myOrderList.setAdapter(adaptador);
        // Also flips the right flipper to child 3, so both the constructor path and the click
        // handlers land on that child when the order is empty.
        AnimationFactory.flipTransition(rightFlipper, FlipDirection.LEFT_RIGHT, 3);
        productsString.setText("Your order is empty");
        productsString.setTextAppearance(myLayout.getContext(), R.style.L_text_red);
        
    }
    
    //Method to set normal my order text
    private void setOrderText(){
        // Restores the normal heading text and style that setEmptyOrderText replaces.
        productsString.setText("Products");
        productsString.setTextAppearance(myLayout.getContext(), R.style.M_bold_text);
    }
}
