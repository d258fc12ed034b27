/*
 * Lists saved calculator results from the master table in a dialog. Tapping an entry opens a
 * second dialog that shows that entry's stored summary text and has an email button.
 * showMyCalcSaveDialog loads the master rows through CalculatorDataTable and shows them with
 * ResultsMasterTableAdapter. On a click, it passes the chosen row to getSelectedResults and reads
 * the loanResults column from the detail row. The static saveName and saveDate fields are
 * overwritten by the adapter for each row it draws.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.CalculatorDataTable;
import com.lormeno.mobileapp.utilities.IntentUtils;

import java.util.List;

public class SmartCalculatorViewSaveDialog {

	private final static String TAG = SmartCalculatorViewSaveDialog.class.getSimpleName();

	/**
	 * Scratch values shared by all instances, rewritten on every getView call.
	 */
	private static String saveName;
	private static String saveDate;

	public SmartCalculatorViewSaveDialog() {	}

	//POPUP Dialog
	public void showMyCalcSaveDialog(final Activity act) {
		Log.d(TAG, "showMyCalcSaveDialog: ");		

		final CalculatorDataTable calcDBTable = new CalculatorDataTable(act);	

		final Dialog dialog = new Dialog(act);
		dialog.setContentView(R.layout.save_content_listview); 
		dialog.setTitle("Save Content");
		dialog.setCancelable(true);
		dialog.show();

		// The rows are loaded once when the dialog opens; the click handler indexes this same list
		// by position.
		final List<ContentValues> contentValues = calcDBTable.getResultMasterTable();					
		ListView listView = (ListView) dialog.findViewById(R.id.listViewSaveContent);
		listView.setAdapter(new ResultsMasterTableAdapter(act, contentValues));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final StringBuilder resultString = new StringBuilder();
				final ContentValues contentValue = contentValues.get(position);
				dialog.dismiss();


				Dialog dialog1 = new Dialog(act);
				dialog1.setContentView(R.layout.save_content_detail_textview);
				dialog1.setCancelable(true);
				// Saved names are stored quoted, so strip the surrounding quotes
				dialog1.setTitle(contentValue.getAsString("name").substring(1,
						contentValue.getAsString("name").length()-1));
				TextView textView = (TextView) dialog1.findViewById(R.id.textViewSaveContentDetail);
				Button emailButton = (Button) dialog1.findViewById(R.id.buttonEmailDetails);			

				final Cursor cursor;

				// Looks up the detail row for the chosen master entry.
				cursor = calcDBTable.getSelectedResults(contentValue);

				final String table = contentValue.getAsString("tableName");							

				String loanResults;

				emailButton.setOnClickListener(new Button.OnClickListener(){
					public void onClick(View v) {
						// The subject is the table name with "Results" appended and no space, e.g.
						// "results_repaymentResults". The body is the text appended to
						// resultString below.
						IntentUtils.sendEmail(v.getContext(), table + "Results", resultString.toString() );

					}					
				});
				// The detail dialog is shown only when a detail row exists; otherwise the tap just
				// closes the list.
				if(cursor.moveToFirst()) {						
					loanResults = cursor.getString(cursor.getColumnIndex("loanResults"));
					resultString.append(loanResults);
					resultString.append("\n");
					textView.setText(resultString.toString());	
					dialog1.show();
				}						
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		});
	}

	private class ResultsMasterTableAdapter extends ArrayAdapter<ContentValues> {

		public ResultsMasterTableAdapter(Context context, List<ContentValues> objects) {		
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled row views are reused and only their text is reset.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.save_content_row, null);
			}

			ContentValues contentValue= getItem(position);	
			saveName = contentValue.getAsString("name");
			// Strips at most one leading and one trailing quote, so 'Home' shows as Home. Unlike
			// the detail dialog title, a name without quotes is shown unchanged.
			if (saveName.startsWith("'")) {
				saveName = saveName.substring(1);
			}
			if (saveName.endsWith("'")) {
				saveName = saveName.substring(0, saveName.length() -1);
			}

			TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			textViewName.setText(saveName);
			// The date is shown as stored, with no date formatting.
			saveDate = contentValue.getAsString("date");		   

			TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			textViewDate.setText(saveDate);	  	 

			return convertView;		
	    }  
	}
}
