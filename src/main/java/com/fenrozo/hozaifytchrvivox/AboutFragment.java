/*
 * Builds the about screen as a fragment that inflates the about layout and wires two image
 * buttons. Each button hands a fixed web address to the system as an ACTION_VIEW intent, so
 * whichever installed app handles that link opens it. The configuration-change handler only passes
 * the change to the base class.
 */
package com.fenrozo.hozaifytchrvivox;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * fragment to contain the about data in application
 */
public class AboutFragment extends Fragment {

	private View fragView = null;

	private ImageView reviewImagebutton;

	private ImageView otherAppImagebutton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false because the fragment's container adds the returned view
		// itself, and attaching it here as well would add it twice.
		fragView = inflater.inflate(R.layout.about, container, false);
		
		reviewImagebutton = (ImageView) fragView.findViewById(R.id.reviewimagebutton);
		otherAppImagebutton = (ImageView) fragView.findViewById(R.id.otherappimagebutton);
		
		reviewImagebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				String myUrl = "https://play.google.com/store/apps/details?id=com.fenrozo.hozaifytchrvivox";
				
				 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
				 
			}
		});
		
		otherAppImagebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {					
				
				String myUrl = "https://play.google.com/store/apps/developer?id=Sample+Developer";
				
				 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
				 
			}
		});
		
		
		return fragView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
        
	}

}
