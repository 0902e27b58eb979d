/*
 * Collects drawables in insertion order and turns them into a LayerDrawable or a
 * StateListDrawable, and offers static helpers for color progress drawables. addDrawable and
 * addStateDrawable append to the same drawables list, but only addStateDrawable also appends to
 * states. The state list can therefore be built only when every drawable came with a state.
 */
package com.base.drawable;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

public class DrawableBuilder {
	/**
	 * Both lists are created on the first non-null add; null drawables are dropped without error.
	 */
	List<Drawable> drawables;
	List<int[]> states;
	
	public DrawableBuilder() {
	}
    
	public DrawableBuilder addDrawable(Drawable d){
		if(d!=null){
			if(drawables == null)drawables = new ArrayList<Drawable>();
			drawables.add(d);
		}
		return this;
	}
	public DrawableBuilder addStateDrawable(int state,Drawable d){
		return addStateDrawable(new int[]{state},d);
	}
	public DrawableBuilder addStateDrawable(int [] states,Drawable d){
		if(d!=null){
			if(drawables == null)drawables = new ArrayList<Drawable>();
			if(this.states == null)this.states = new ArrayList<int[]>();
			this.states.add(states);
			drawables.add(d);
		}
		return this;
	}
	public LayerDrawable createLayerDrawable(){
		LayerDrawable ret = null;
		if(drawables!=null && drawables.size()>0){
			Drawable [] t = new Drawable[drawables.size()];
			for(int i = 0;i<t.length;i++){
				t[i] = drawables.get(i);
			}
			// Earlier added drawables are drawn underneath later ones.
			ret = new LayerDrawable(t);
		}
		return ret;
	}
	public StateListDrawable createStateListDrawable(){
		StateListDrawable ret = null;
		// Mixing in plain addDrawable calls breaks the size match: addDrawable(a) then
		// addStateDrawable(s, b) leaves 2 drawables and 1 state, so null is returned.
		// StateListDrawable uses the first matching state, so add specific states before general
		// ones.
		if(drawables!=null && drawables.size()>0 && states!=null && states.size()>0 && drawables.size()==states.size()){
			ret = new StateListDrawable();
			for(int i = 0;i<drawables.size();i++){
				ret.addState(states.get(i), drawables.get(i));
			}
		}
		return ret;
	}
	
	public static LayerDrawable createColorProgressDrawable(int bgcolor,int progressColor){
		// The clip layer reveals itself from the left as its level rises and shows nothing at
		// level 0; level 5000 of 10000 uncovers the left half over the background color.
		Drawable[] cds={
				new ColorDrawable(bgcolor),
			    new ClipDrawable(new ColorDrawable(progressColor),Gravity.LEFT,ClipDrawable.HORIZONTAL)
		};
		return new LayerDrawable(cds);
	}
	
	public static ClipDrawable createColorProgressDrawable(int color){
		return new ClipDrawable(new ColorDrawable(color),Gravity.LEFT,ClipDrawable.HORIZONTAL);
	}
}
