/*
 * Edits five favourite names kept in the private "favorite" preferences under keys fav1 to fav5.
 * onCreate loads them into a FavoriteBean and into two columns of text views. Tapping a right-hand
 * view opens a name dialog whose OK updates that view and the matching bean field; reset puts
 * default names in the bean and both columns. Nothing is written until the OK button saves all
 * five bean fields and finishes, and Cancel finishes without saving, so edits made on this screen
 * are then lost.
 */
package com.norbelor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.bean.FavoriteBean;
import com.norbelor.ble.R;
import com.norbelor.demo.ToastUtils;

import java.lang.reflect.Field;

public class EditFavoriteActivity extends Activity implements View.OnClickListener {
	
	private TextView tv_fav1_left,tv_fav2_left,tv_fav3_left,tv_fav4_left,tv_fav5_left;
	private TextView tv_fav1_right,tv_fav2_right,tv_fav3_right,tv_fav4_right,tv_fav5_right;
	private TextView tv_fav_reset;
	private Button btnfavCancel,btnfavOK;
	/**
	 * Working copy of the five names; the preferences change only when btn_favEditOK saves it.
	 */
	private FavoriteBean favoriteBean;	
	private SharedPreferences sharedPreferences;
    private Context context = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editfavorite);
		
		favoriteBean = new FavoriteBean();
		
		sharedPreferences = this.getSharedPreferences( "favorite", Context.MODE_PRIVATE);
		
		tv_fav1_left = (TextView) findViewById(R.id.tv_fav1_left);
		tv_fav2_left = (TextView) findViewById(R.id.tv_fav2_left);
		tv_fav3_left = (TextView) findViewById(R.id.tv_fav3_left);
		tv_fav4_left = (TextView) findViewById(R.id.tv_fav4_left);
		tv_fav5_left = (TextView) findViewById(R.id.tv_fav5_left);
		
		tv_fav1_right = (TextView) findViewById(R.id.tv_fav1_right);
		tv_fav1_right.setOnClickListener(this);
		tv_fav2_right = (TextView) findViewById(R.id.tv_fav2_right);
		tv_fav2_right.setOnClickListener(this);
		tv_fav3_right = (TextView) findViewById(R.id.tv_fav3_right);
		tv_fav3_right.setOnClickListener(this);
		tv_fav4_right = (TextView) findViewById(R.id.tv_fav4_right);
		tv_fav4_right.setOnClickListener(this);
		tv_fav5_right = (TextView) findViewById(R.id.tv_fav5_right);
		tv_fav5_right.setOnClickListener(this);
		
		tv_fav_reset = (TextView) findViewById(R.id.tv_fav_reset);
		tv_fav_reset.setOnClickListener(this);
		
		btnfavCancel = (Button)findViewById(R.id.btn_favEditCancel);
		btnfavCancel.setOnClickListener(this);
		
		btnfavOK = (Button)findViewById(R.id.btn_favEditOK);
		btnfavOK.setOnClickListener(this);
		
		// A key that was never saved reads as an empty string, so on a first run the names show
		// blank.
		favoriteBean.favorite1 = sharedPreferences.getString("fav1", "");
		favoriteBean.favorite2 = sharedPreferences.getString("fav2", "");
		favoriteBean.favorite3 = sharedPreferences.getString("fav3", "");
		favoriteBean.favorite4 = sharedPreferences.getString("fav4", "");
		favoriteBean.favorite5 = sharedPreferences.getString("fav5", "");
		
		// The left column changes again only on reset; dialog edits update the right column alone.
		tv_fav1_left.setText(sharedPreferences.getString("fav1", ""));
		tv_fav2_left.setText(sharedPreferences.getString("fav2", ""));
		tv_fav3_left.setText(sharedPreferences.getString("fav3", ""));
		tv_fav4_left.setText(sharedPreferences.getString("fav4", ""));
		tv_fav5_left.setText(sharedPreferences.getString("fav5", ""));
		
		tv_fav1_right.setText(sharedPreferences.getString("fav1", ""));
		tv_fav2_right.setText(sharedPreferences.getString("fav2", ""));
		tv_fav3_right.setText(sharedPreferences.getString("fav3", ""));
		tv_fav4_right.setText(sharedPreferences.getString("fav4", ""));
		tv_fav5_right.setText(sharedPreferences.getString("fav5", ""));
	}

	@Override
	public void onClick(View v) {
		// An editor is made on every click, but only the OK branch puts values into it and applies
		// them.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		switch (v.getId()) {
			case R.id.btn_favEditCancel:
				this.finish();
				break;
				
			case R.id.btn_favEditOK:
				editor.putString("fav1", favoriteBean.favorite1);
				editor.putString("fav2", favoriteBean.favorite2);
				editor.putString("fav3", favoriteBean.favorite3);
				editor.putString("fav4", favoriteBean.favorite4);
				editor.putString("fav5", favoriteBean.favorite5);
				
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so finish does not wait for the write.
				editor.apply();
				this.finish();
				break;
				
			case R.id.tv_fav1_right:
				alertEditText(tv_fav1_right,0); //param2 is the index of the clicked favorite
				break;
			case R.id.tv_fav2_right:				
				alertEditText(tv_fav2_right,1);
				break;
			case R.id.tv_fav3_right:				
				alertEditText(tv_fav3_right,2);
				break;
			case R.id.tv_fav4_right:				
				alertEditText(tv_fav4_right,3);
				break;
			case R.id.tv_fav5_right:				
				alertEditText(tv_fav5_right,4);
				break;
			// Reset changes only the bean and the views; pressing Cancel afterwards keeps the
			// saved names.
			case R.id.tv_fav_reset:
				favoriteBean.favorite1 = "Favorite 1";
				favoriteBean.favorite2 = "Favorite 2";
				favoriteBean.favorite3 = "Favorite 3";
				favoriteBean.favorite4 = "Favorite 4";
				favoriteBean.favorite5 = "Favorite 5";
				
				tv_fav1_left.setText(favoriteBean.favorite1);
				tv_fav2_left.setText(favoriteBean.favorite2);
				tv_fav3_left.setText(favoriteBean.favorite3);
				tv_fav4_left.setText(favoriteBean.favorite4);
				tv_fav5_left.setText(favoriteBean.favorite5);
				
				tv_fav1_right.setText(favoriteBean.favorite1);
				tv_fav2_right.setText(favoriteBean.favorite2);
				tv_fav3_right.setText(favoriteBean.favorite3);
				tv_fav4_right.setText(favoriteBean.favorite4);
				tv_fav5_right.setText(favoriteBean.favorite5);
				break;
			default:
				break;
		}
	}

	/**
	 * favid picks the bean field: 0 maps to favorite1 up to 4 for favorite5, e.g. tapping
	 * tv_fav3_right passes 2 and sets favorite3. Any other value still changes tvfav but no field.
	 */
	private void alertEditText(final TextView tvfav,final int favid){
		LayoutInflater li = LayoutInflater.from(context);
		final View dialogView = li.inflate(R.layout.prompts, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(dialogView);
		
		final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
		userInput.setInputType(InputType.TYPE_CLASS_TEXT);
		
		TextView tv_prompts = (TextView) dialogView.findViewById(R.id.tv_prompts);
		tv_prompts.setText("Favorite Name:");
		// Not cancelable, so Back or a tap outside cannot close it; only the two buttons can.
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// keep the dialog open while the name is empty
						if (TextUtils.isEmpty(userInput.getText())) {
							toastRunOnUi("can not empty");
							canCloseDialog(dialog, false);
						} else  {
							// The text is read from the EditText again for the bean, so the view
							// and the field get the same value.
							tvfav.setText(userInput.getText());

							switch (favid) {
								case 0:
									favoriteBean.favorite1 = userInput.getText().toString();
									break;
								case 1:
									favoriteBean.favorite2 = userInput.getText().toString();
									break;
								case 2:
									favoriteBean.favorite3 = userInput.getText().toString();
									break;
								case 3:
									favoriteBean.favorite4 = userInput.getText().toString();
									break;
								case 4:
									favoriteBean.favorite5 = userInput.getText().toString();
									break;
								default:
									break;
							}
							canCloseDialog(dialog, true);
						}
					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					canCloseDialog(dialog, true);//lets the dialog close by setting mShowing = true
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Sets the boolean field mShowing declared in the direct superclass of the dialog's runtime
	 * class. Any reflection failure, such as the field not being declared there, is caught and
	 * printed, and the dialog is left as it was.
	 */
	private void canCloseDialog(DialogInterface dialog,boolean close){
		try {
		    Field field =dialog.getClass().getSuperclass().getDeclaredField(
		            "mShowing");
		    field.setAccessible(true);
            field.set(dialog, close);
          } catch (Exception e) {
            e.printStackTrace();
          }
	}

	/**
	 * Posts the toast through runOnUiThread with the application context, so it can be called from
	 * any thread.
	 */
	private void toastRunOnUi(final String str) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				ToastUtils.showToast(getApplicationContext(), str);
			}
		});
	}
	
}
