/*
 * Shows a full-screen WebView that opens an OAuth authorization page built from the fragment
 * arguments. It adds a random state value and a language code from the device locale. Page events
 * go to an OAuthWebViewClient bound to this fragment. The hosting activity serves as the listener
 * while the fragment is attached.
 */
package com.daltanor.android.nabuopensdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class FragmentWebView extends Fragment {

	/**
	 * Each character is drawn independently and uniformly from the given alphabet, so characters
	 * can repeat.
	 */
	private static String generateString(Random rng, String characters, int length){
		char[] text = new char[length];
		for (int i = 0; i < length; i++)
		{
		    text[i] = characters.charAt(rng.nextInt(characters.length()));
		}
		return new String(text);
	}

	String state = "";
	String scope = "";
	WebView webView;
	FragmentWebViewListener listener;
	/**
	 * Gets the fragment.
	 *
	 * @return The fragment web view.
	 */
	protected static FragmentWebView getFragment(){
		return new FragmentWebView();
	}
	
	/**
	 * Gets the language code for the authorization page.
	 *
	 * @param locale
	 *            The current locale.
	 * @return The Chinese locale code for Chinese locales, otherwise the US one.
	 */
	public String getLanguageSettingData(Locale locale) {
    	
    	if( locale.equals(Locale.CHINA) || 
    			locale.equals(Locale.CHINESE) || 
    			locale.equals(Locale.SIMPLIFIED_CHINESE) ||
    			locale.equals(Locale.TRADITIONAL_CHINESE )){
    		
    		return Locale.CHINA.toString() ;
    	}else{
    		return Locale.US.toString() ;
    	}    	
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must have been set, or this call throws a NullPointerException; missing
		// keys default to "".
		final String app_id_str = getArguments().getString("clientId", "");
		Random random = new SecureRandom();
		// Ten characters from a 22-symbol alphabet, drawn with SecureRandom.
		state = generateString(random, "asdfghqwerty1234567890", 10);
		scope = getArguments().getString("SCOPE", "");
		Configuration config = getResources().getConfiguration();
		Locale currentLocale = config.locale;
		String mUrl = "https://oauth2.razersynapse.com/misoimplicit?response_type=refresh_token&client_id=" + 
			app_id_str + "&state=" +state+"&scope="+scope+"&lang="+getLanguageSettingData(currentLocale);
		// webView is created in onCreateView, which runs before onActivityCreated, so it is
		// non-null here.
		webView.loadUrl(mUrl);		
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement FragmentWebViewListener, or this cast throws a
		// ClassCastException.
		listener = (FragmentWebViewListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(inflater.getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView = new WebView(inflater.getContext());
		webView.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new OAuthWebViewClient(this));
		layout.addView(webView);
		return layout;
	}
	
	@Override
	public void onDetach() {
		// Cleared so the fragment holds no reference to the detached activity.
		listener = null;
		super.onDetach();
	}
}
