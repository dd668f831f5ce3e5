/*
 * Input row that combines an EditText, a divider and an MB/GB radio group. The current unit is
 * kept in trafficUnit, which starts as MB and is then changed only by the radio group's listener,
 * using the checked button's label. So setTrafficUnit changes the unit indirectly, by checking a
 * button. Focus changes recolor the text and the divider together and record the state in focused.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jb.networkprotector.R;

public class SetUpEditText extends LinearLayout {
	public EditText editText;
	public View dividerLine;
	public RadioGroup radioGroup;
	/**
	 * Focus state used for coloring. The two-argument constructor seeds it from a "focusable"
	 * attribute in the app namespace; the other constructors leave it false.
	 */
	public boolean focused;
	private String trafficUnit;//MB,GB
	private Context context;
	
	
	public SetUpEditText(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public SetUpEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Read before initView, because initView applies the initial colors from this value.
		focused = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.jb.networkprotector", "focusable", false);
		initView();
	}
	public SetUpEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	private void initView(){
		// Default unit until a radio button is checked.
		trafficUnit = "MB";
		View layout = View.inflate(getContext(), R.layout.flow_set_up_edit_text, null);
		addView(layout);
		editText = (EditText) layout.findViewById(R.id.flow_set_up_et);
		dividerLine = (View)layout.findViewById(R.id.divider_line);
		radioGroup = (RadioGroup)layout.findViewById(R.id.flow_set_up_radio_group);
		
		setColor(focused);
		
		editText.setOnFocusChangeListener(new FocusChangeListener());
		radioGroup.setOnCheckedChangeListener(new UnitCheckedListener());
	}
	
	//设置textview的回车监听事件
	public void setEditorListener(TextView.OnEditorActionListener actionListener){
		editText.setOnEditorActionListener(actionListener);		
	}
	
	//返回edittext
	public EditText getEditText(){
		return editText;
	}
	
	//设置输入变化时的监听时间
	public void setTextWatcherListener(TextWatcher textWatcherListener){
		editText.addTextChangedListener(textWatcherListener);
	}
	
	public void setInputType(int inputType){
		editText.setInputType(inputType);
	}
	
	//获得当前选中的流量单位
	public String getTrafficUnit(){
		return trafficUnit;
	}
	
	//获得输入框的内容
	public String getEditTextContent(){
		// Trimmed, so input made only of spaces returns an empty string.
		return editText.getText().toString().trim();
	}
	
	public void setTrafficHint(String hint){
		editText.setHint(hint);
	}
	
	public void setTrafficText(String text){
		// Null or empty text is ignored and the current text stays. Commas are removed, e.g.
		// "1,024" becomes "1024".
		if(text != null && text.length()>0 && !text.equals(""))
			editText.setText(text.replace(",", ""));
	}
	
	public void setTextHint(String hint){
		editText.setHint(hint);
	}
	
	public void setTrafficUnit(String unit){
		// Any value other than "GB", including null, selects the MB button.
		if("GB".equals(unit)){
			radioGroup.check(R.id.flow_set_up_rbtn_gb);
		}else{
			radioGroup.check(R.id.flow_set_up_rbtn_mb);
		}
	}

	private void setColor(boolean focus){
		if(focus){
			// The focused color is a fixed opaque blue; the unfocused color comes from a color
			// resource.
			int color =  0xFF4E86EA;
			editText.setTextColor(color);
			dividerLine.setBackgroundColor(color);
		}else{
			int color = ContextCompat.getColor(context, R.color.flow_set_up_sub_title);
			
			editText.setTextColor(color);
			dividerLine.setBackgroundColor(color);
		}
	}
	
	class UnitCheckedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton rbtn = (RadioButton)group.findViewById(checkedId);
			// The unit is the button's displayed label, so getTrafficUnit returns whatever text
			// the layout gives that button.
			trafficUnit = rbtn.getText().toString().trim();
		}
	}
	
	class FocusChangeListener implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Recolors first, then records the new state.
			setColor(hasFocus);
			focused = hasFocus;
		}
	}
}
