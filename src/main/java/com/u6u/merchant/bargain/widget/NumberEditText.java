/*
 * Collects up to four characters from a hidden EditText and shows them right-aligned across four
 * TextViews from the inflated layout. Each text change appends to the StringBuilder sb and then
 * empties the EditText. The delete key, caught by a key listener, removes the last character of
 * sb. Both paths redraw through setNum and, if a listener is set, pass the value on as an int, or
 * 0 when empty. sb is the only record of the value, and getText and setText read from it and
 * append to it.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;

public class NumberEditText extends FrameLayout {
	
	private LayoutInflater inflater = null;
	
	private EditText numberInputView = null;
	
	private StringBuilder sb = new StringBuilder();
	
	private TextView[] textViews = null;
	
	private OnNumberChangeListener onNumberChangeListener = null;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public NumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = LayoutInflater.from(context);
		init();
	}
	
	
	public void setOnNumberChangeListener(OnNumberChangeListener listener) {
		this.onNumberChangeListener = listener;
	}
	
	
	private void init() {
		// Inflated with no parent, so the layout's own root parameters are dropped and the
		// MATCH_PARENT/WRAP_CONTENT parameters given to addView apply instead.
		View view = this.inflater.inflate(R.layout.view_number_input, null);
		
		TextView oneNumberTextView = (TextView)view.findViewById(R.id.whcd_ye_number_input_text_one);
		TextView twoNumberTextView = (TextView)view.findViewById(R.id.whcd_ye_number_input_text_two);
		TextView threeNumberTextView = (TextView)view.findViewById(R.id.whcd_ye_number_input_text_three);
		TextView fourNumberTextView = (TextView)view.findViewById(R.id.whcd_ye_number_input_text_four);
		this.textViews = new TextView[]{oneNumberTextView, twoNumberTextView, threeNumberTextView, fourNumberTextView};
		
		this.numberInputView = (EditText)view.findViewById(R.id.whcd_ye_number_input);
		this.numberInputView.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field below triggers this callback again with empty text, and this
				// check skips that call.
				if(s.toString().length() != 0) {
					if(sb.length()<4) {
						// Only as many characters as fit in four are appended, so several arriving
						// at once cannot push sb past four.
						sb.append(s, 0, Math.min(s.length(), 4 - sb.length()));
						setNum();
					}
					// Keeping the EditText empty means each input arrives as a fresh change.
					// Characters typed once sb holds four are dropped.
					s.delete(0, s.length());
					// 每次有输入后触发OnNumberChange
					if(onNumberChangeListener!=null){
						int num = 0;
						if (!NumberEditText.this.getText().equals("")) {
							// sb must hold only digits here. Anything else makes Integer.parseInt
							// throw.
							num = Integer.parseInt(NumberEditText.this.getText());
						}
						
						onNumberChangeListener.onChange(num);
					}
				}
			}
		});
		
		this.numberInputView.setOnKeyListener(new OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
                // Delete is handled here because the EditText is always empty and has nothing of
                // its own to remove. Only the key release is acted on, and other keys return false
                // so normal handling continues.
                if((keyCode==KeyEvent.KEYCODE_DEL)&&(event.getAction() == KeyEvent.ACTION_UP)){
                	delNum();
                	
					if (onNumberChangeListener != null) {
						int num = 0;
						if (!NumberEditText.this.getText().equals("")) {
							num = Integer.parseInt(NumberEditText.this.getText());
						}
						
						onNumberChangeListener.onChange(num);
					}
					
					consumed = true;
                }
                
				return consumed;
			}
		});
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
	}
	
	
	public interface OnNumberChangeListener{
		/**
		 * 数字变化时触发
		 * @param num
		 */
		void onChange(int num);
	}
	
	
	private void delNum() {
		int length = this.sb.length();
		
		if (length == 0){
			return ;
		}
		
		if (length >  0 && length <= 4) {
			sb.delete(length - 1, length);
		}
		
		setNum();
	}
	
	
	private void setNum() {
		int length = this.sb.length();
		int j = 0;
		
		// Blank slots are on the left. With sb holding "12", slots 0 and 1 are cleared and slots 2
		// and 3 show "1" and "2".
		for (int i = 0; i < 4; i++) {
			if (i < 4 - length) {
				this.textViews[i].setText("");
			} else {
				this.textViews[i].setText(String.valueOf(sb.charAt(j)));
				j++;
			}
		}
	}

	
	public String getText(){
		return this.sb.toString();
	}
	
	public void setText(String text){
		// Appends to what sb already holds rather than replacing it.
		this.sb.append(text);
		
		setNum();
	}
}
