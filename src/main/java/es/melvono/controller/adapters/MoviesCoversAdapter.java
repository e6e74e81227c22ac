/*
 * Lays out a grid of movie covers, each a button with the cover as background and the movie name
 * beneath. Tapping a cover stores the movie in Utils.currentMovie, flips the moviesFlipper in the
 * menu layout and fills the detail view through a new Info kept in Utils.info. movies and covers
 * are parallel lists, so a cover is found by the same index as its movie.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.submenus.movies.Info;
import es.melvono.controller.utils.Movie;
import es.melvono.controller.utils.Utils;

import java.util.ArrayList;

public class MoviesCoversAdapter extends BaseAdapter {
	
	private Context              context = null;
	private Button               btn     = null;
	private TextView             title   = null;
	private ArrayList<Movie>     movies  = null;
	private ArrayList<Drawable>  covers  = null;
	private RelativeLayout       layout  = null;
	private boolean              adult   = false;
	
	/**
	 * The raw lists are taken unchecked; covers needs at least as many entries as movies, since
	 * both getView and the click read covers by movie position.
	 */
	public MoviesCoversAdapter(Context context, ArrayList movies, ArrayList covers, RelativeLayout menuLayout, boolean adult){
		this.context = context;
		this.movies  = movies;
		this.covers  = covers;
		this.layout = menuLayout;
		this.adult = adult;
	}

	@Override
	public int getCount() {
		return movies.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		Button   btn;
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder    = new ViewHolder();
			
			LayoutInflater inflater    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			
			// The adult item layout is used for adult lists unless the last submenu was
			// purchasedMovies; the choice is made only when a row is inflated, so a recycled row
			// keeps the layout it was first built with.
			if(adult && !Utils.lastSubmenu.equals("purchasedMovies")){
				convertView = inflater.inflate(R.layout.adult_movie_grid_item, null);
			}else{
				convertView = inflater.inflate(R.layout.movie_grid_item, null);
			}
			
			holder.btn   = (Button) convertView.findViewById(R.id.movieBtn);
			holder.title = (TextView) convertView.findViewById(R.id.movieName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(movies.get(position).name);
		holder.btn.setBackground(covers.get(position));
		// The button id is set to the position so the listener can find the movie and cover from
		// v.getId().
		holder.btn.setId(position);
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int buttonId = v.getId();
				ViewFlipper mf = (ViewFlipper) layout.findViewById(R.id.moviesFlipper);
				
				Utils.currentMovie = movies.get(buttonId);
				
				if(Utils.currentMovie.adult){
					// The third argument is 11 for adult movies and 1 for the rest.
					AnimationFactory.flipTransition(mf, AnimationFactory.FlipDirection.LEFT_RIGHT, 11);
				}else{
					AnimationFactory.flipTransition(mf, AnimationFactory.FlipDirection.LEFT_RIGHT, 1);
				}
				
				Drawable cover = covers.get(buttonId);
				
				// Info receives the menu layout, the movie and its cover, and fillData is called
				// right after construction.
				Utils.info = new Info(layout, Utils.currentMovie, cover, context);
				Utils.info.fillData();			
			}
		});

		return convertView;
	}
}
