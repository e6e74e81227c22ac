package es.melvono.controller.submenus.roomshop;

import android.graphics.drawable.Drawable;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.adapters.RoomshopProductsAdapter;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Product;
import es.melvono.controller.utils.Utils;
import es.melvono.model.SynchImageQuery;
import es.melvono.model.SynchQuery;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the product list of one category, grouped by subcategory. It reuses the adapter already
 * built for that category unless a reload is asked for.
 */
public class Products 
{
	//===========================================================================
	//VARIABLES
	//===========================================================================
	private RelativeLayout myLayout = null; 
	private ViewFlipper leftFlipper = null;
	private ViewFlipper rightFlipper = null;
	private ArrayList<Product> products = null;
	private RoomshopProductsAdapter adapter = null;
	/**
	 * LinkedHashMap keeps insertion order, so groups follow the order the server lists
	 * subcategories, the same order as subcategoriesNames.
	 */
	private Map<String,ArrayList<Product>> subcategories = new LinkedHashMap<String,ArrayList<Product>>();
	private ArrayList<String> subcategoriesNames = new ArrayList<String>();
	private int categoryId = 0;
	
	//===========================================================================
	//CONSTRUCTOR
	//===========================================================================
	public Products(RelativeLayout layout, int catid, boolean forceAdapter)
	{
		//===========================================================================
		//SOME BASIC STUFF
		//===========================================================================
		myLayout = layout;
		categoryId = catid;
		
		//Get the expandable listview
		ExpandableListView subCategoriesList = (ExpandableListView) myLayout.findViewById(R.id.roomshopListProducts);
		TextView subCategoriesTitle = (TextView) myLayout.findViewById(R.id.subcategoriesTitle);
		subCategoriesTitle.setText(Utils.texts.translate("Subcategories"));
		
		//===========================================================================
		//RELOAD OR REUSE THE ADAPTER
		//===========================================================================	
		//If a reload is forced or there is no stored adapter, the data is
		//obtained again from the server
		if (forceAdapter || Utils.mapAdapters.get(catid) == null)
		{
			//Create the adapter and store it
			getSubcategoriesAndProducts(catid);
			// Built even when loading failed, in which case the maps are empty and the list shows
			// no groups.
			adapter = new RoomshopProductsAdapter(myLayout, subcategories, subcategoriesNames, subCategoriesList);
			//Save the adapter in the static list
			Utils.mapAdapters.put(catid,adapter);
			//Add the adapter
			subCategoriesList.setAdapter(adapter);
		}
		else
			subCategoriesList.setAdapter(Utils.mapAdapters.get(catid));
		
		
		//===========================================================================
		//IF THERE IS ONLY ONE SUBMENU, WE EXPAND IT 
		//===========================================================================
		if (subCategoriesList.getExpandableListAdapter().getGroupCount() == 1)
		{
			// A lone group is opened at once so the guest need not tap it.
			subCategoriesList.expandGroup(0);
		}
	}
	

	/**
	 * Obtain the subcategories and their products from the server
	 */
	private void getSubcategoriesAndProducts(int catId)
	{
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();
		JSONObject response;
		
		try 
		{
			//========================================
			//Get the data
			//========================================
			jsonObj.put("device","android");
			jsonObj.put("version","1.0");
	  		jsonObj.put("token",Config.token);
	  		jsonObj.put("room",Config.room.id);
	  		jsonObj.put("guest",Config.guest.id);
	  		jsonObj.put("app",Config.sysname);
	  		jsonObj.put("method","getShopCats");
	  		//Arguments	
	  		args.put("shop",Utils.shopId);
	  		args.put("catid",catId);
	  		jsonObj.put("arguments",args);
	  		//Do the query
	  		SynchQuery query = new SynchQuery(myLayout.getContext());
			response = query.execute(jsonObj).get();
			//With no answer (SynchQuery tells the guest) there are no subcategories
			if (response == null)
				return;
			
			//Obtain the subcategories
			JSONArray arraySubcategories = response.getJSONArray("categories");
			
			//Obtain the subcategories and their products
			for (int i = 0; i < arraySubcategories.length(); i++)
		 	{
			 		//Get the json object
	    			JSONObject jsonSubcategory = arraySubcategories.getJSONObject(i); 
			 	
	    			//===========================================================================
	    			//IF THE ID OF THE SUBCATEGORY IS EQUAL TO THE CATEGORY ID, ITS PRODUCTS
	    			//ARE STORED AS MISCELLANEOUS
	    			//===========================================================================
	    			int id = jsonSubcategory.getInt("id");
	    			String name = jsonSubcategory.getString("name");
	    			// A subcategory with the category's own id holds the products placed straight
	    			// in the category. They are shown under "Miscellaneous", and only when there
	    			// is at least one.
	    			if (id == catId)
	    			{ 		//If there are products store them as miscellaneous
				    		// getProducts gives null when the request or its answer failed and an
				    		// empty list when there are no products.
				    		ArrayList<Product> products = getProducts(catId);
				    		if (products != null && products.size()>0)
				    		{
				    			subcategories.put("Miscellaneous", products);
				    			subcategoriesNames.add("Miscellaneous");
				    		}
	    			}
	    			//The subcategory and its products are correctly set; one whose products could
	    			//not be had is left out
		    		else
		    		{	
		    			// Unlike the miscellaneous group, a subcategory with no products is still
		    			// listed, as an empty group.
		    			ArrayList<Product> products = getProducts(id);
		    			if (products != null)
		    			{
		    				subcategories.put(name, products);
		    				subcategoriesNames.add(name);
		    			}
		    		}
		 	}
		} 
		
		//Catches
		catch (JSONException e) {e.printStackTrace();} 
		catch (InterruptedException e) {e.printStackTrace();} 
		catch (ExecutionException e) {e.printStackTrace();}
	}
	
	
	/**
	 * Obtains the products of a category
	 */
	private ArrayList<Product> getProducts(int catId)
	{
		// Returns null on a failed request or bad answer and a possibly empty list otherwise;
		// callers tell the two apart.
		JSONObject jsonObj = new JSONObject();
		JSONObject args = new JSONObject();
		ArrayList<Product> products = new ArrayList<Product>();
		
		try
		{	
			JSONObject response;
			//========================================
			//Get the data
			//========================================
			jsonObj.put("device","android");
			jsonObj.put("version","1.0");
	  		jsonObj.put("token",Config.token);
	  		jsonObj.put("room",Config.room.id);
	  		jsonObj.put("guest",Config.guest.id);
	  		jsonObj.put("app",Config.sysname);
	  		jsonObj.put("method","getShopCatProducts");
	  		//Arguments	
	  		args.put("catid",catId);
	  		jsonObj.put("arguments",args);
	  		//Do the query
	  		SynchQuery query = new SynchQuery(myLayout.getContext());
			response = query.execute(jsonObj).get();
			//With no answer (SynchQuery tells the guest) there are no products
			if (response == null)
				return null;
			
			//========================================
			//Store the data
			//========================================
			//Obtain the products JSON Array
	    	JSONArray arrayProducts = response.getJSONArray("products");
	    	
	    	//Get each product and store it
	    	for (int i = 0; i < arrayProducts.length(); i++)
		 	{   
	    			//Get the current product
	    			JSONObject jsonProduct = arrayProducts.getJSONObject(i);
	    			
	    			//Create the product and store it
			    	Product prod = new Product(jsonProduct.getInt("id"),
			    							   jsonProduct.getString("name"),
			    							   jsonProduct.getString("price"),
			    							   jsonProduct.getString("desc"),
			    							   getProductImage(jsonProduct.getInt("id")),
			    							   0,
			    							   false,
			    							   0,
			    							   0,
			    							   categoryId);
			    	
			    	// Every product stores categoryId, the category being shown, not the catId
			    	// asked for here, so products from any subcategory point to the shown
			    	// category.
			    	products.add(prod);
		 	}

	    	//Return the products
	    	return products;
		} 
		
		//Catches
		catch (JSONException e) {e.printStackTrace(); products = null;} 
		catch (InterruptedException e) {e.printStackTrace();products = null;} 
		catch (ExecutionException e) {e.printStackTrace();products = null;}
		

		//If something fail ...
		return products;
	}
	
	
	
	/**
	 * Builds the product image url and downloads the image
	 */
	private Drawable getProductImage(int id)
	{	
		Drawable image = null;
		//Start the image query
		URL url;
		try 
		{
			url = new URL("http://" +
					      Config.hotel.serverURL + "/image.php?" +
						  "type=shop" +
						  "&id=" + id + 									 
						  "&size=80x80" +
						  "&fix" +
						  "&ext=png");
	  		
			// Each image is fetched in turn and waited for, so a category costs one download per
			// product; a failed download leaves the product with a null image.
			image = new SynchImageQuery(myLayout.getResources()).execute(url).get();
		} 
		catch (MalformedURLException e) {e.printStackTrace();image = null;} 
		catch (InterruptedException e) {e.printStackTrace();image = null;} 
		catch (ExecutionException e) {e.printStackTrace();image = null;}

 		
		//Return the image
		return image;
	}
}
