/*
 * Shows a list of messages whose rows expand on tap to reveal the body and mark the message read.
 * getView binds subject, date, body and an envelope icon that getEnvelope picks from the read and
 * urgent flags. The click handler toggles the Message's expanded flag and, on a first expand,
 * sends a setMessageRead request through MessagesQuery using session values from Config. Expanded
 * and read state lives in the shared Message objects, not in the row views, so recycled rows
 * redraw from it.
 */
package es.melvono.controller.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.utils.Message;
import es.melvono.model.MessagesQuery;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesAdapter extends BaseAdapter {
	
	private LayoutInflater    inflater = null;
	private ArrayList<Message> messages = null;
	private Context           context  = null;
	/**
	 * Progress bar handed to each MessagesQuery this adapter starts.
	 */
	private ProgressBar       pb       = null;
	
	public MessagesAdapter(Context context, ArrayList<Message> messages, ProgressBar argPb){
		this.messages = messages;
		this.context  = context;
		
		inflater    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pb          = argPb;
	}
	
	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
	    return 1;
	}

	@Override
	public int getItemViewType(int position) {
	   return 0;
	}
	
	private class ViewHolder {
		TextView  subject;
		TextView  dateTime;
		ImageView envelope;
		TextView  body;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listener can update this row's views.
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messages_list_item, null);
			holder      = new ViewHolder();
			
			holder.subject  = (TextView) convertView.findViewById(R.id.messageSubject);
			holder.dateTime = (TextView) convertView.findViewById(R.id.messageDateTime);
			holder.envelope = (ImageView) convertView.findViewById(R.id.messageEnvelope);
			holder.body     = (TextView) convertView.findViewById(R.id.messageBody);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Message msgObj = messages.get(position);
		
		holder.subject.setText(msgObj.subject);
		holder.dateTime.setText(msgObj.date);
		// The body follows this message's expanded flag, so a recycled row never shows another message's text.
		holder.body.setText(msgObj.expanded ? msgObj.body : "");
		
		holder.envelope.setBackground(getEnvelope(msgObj));
		
		// A new listener replaces the old one at every bind, so a recycled row always acts on the
		// message at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msgObj = messages.get(position);
				
				// Collapsing clears only the body text and the expanded flag; read stays true.
				if(msgObj.expanded){
					holder.body.setText("");
					msgObj.expanded = false;
				}else{
					msgObj.expanded = true;
					
					// read is set before the request is sent, so the envelope changes at once and
					// later expands send no request, whatever the request's outcome.
					if(!msgObj.read){
						msgObj.read = true;
						
						try {
						    	JSONObject jsonObj = new JSONObject(); 
						    	JSONObject args    = new JSONObject(); 
						    	
						    	jsonObj.put("device","android");
						    	jsonObj.put("version","1.0");
						    	jsonObj.put("lang", Config.guest.currentLanguage);
						    	jsonObj.put("token", Config.token);
						    	jsonObj.put("room", Config.room.id);
						    	jsonObj.put("guest", Config.guest.id);
						    	jsonObj.put("app", Config.sysname);
						    	jsonObj.put("method", "setMessageRead");
						    	
						    	args.put("messageid", msgObj.id);
						    	
						    	jsonObj.put("arguments", args);
						    	
						    	// The request carries device, language, token, room, guest and app
						    	// from Config, with the message id under arguments, and shows its
						    	// progress on the shared bar.
						    	new MessagesQuery(context, pb, null, true).execute(jsonObj);
						       
						} catch (JSONException e) {
						        e.printStackTrace();
						}
					}
					
					holder.body.setText(msgObj.body);
				}
				
				holder.envelope.setBackground(getEnvelope(msgObj));
				
				// msgObj is the element already at this position, so this writes the same object
				// back.
				messages.set(position, msgObj);
			}
		});

		return convertView;
	}
	
	/**
	 * Chooses one of four icons, read or unread, each with an urgent variant; e.g. read and urgent
	 * gives icon_messages_vip_read, unread and not urgent gives icon_messages.
	 */
	public Drawable getEnvelope(Message msgObj){
		Drawable envelope;
		
		if(msgObj.read){
			if(msgObj.urgent){
				envelope = context.getResources().getDrawable(R.drawable.icon_messages_vip_read);
			}else{
				envelope = context.getResources().getDrawable(R.drawable.icon_messages_read);
			}
		}else{
			if(msgObj.urgent){
				envelope = context.getResources().getDrawable(R.drawable.icon_messages_vip);
			}else{
				envelope = context.getResources().getDrawable(R.drawable.icon_messages);
			}
		}
		
		return envelope;
	}
}
