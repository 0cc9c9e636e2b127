/*
 * Shows each vendor's current outstanding balance, taken from the vendor ledger, and lets the user
 * add ledger entries and export the list. loadData reads every VendorLadger row, keeps one balance
 * per vendor in summaryList, fills the two total labels and rebinds the list adapter. The
 * opening-balance dialog and the per-row adjust dialog each insert a new "Adjust" ledger row and
 * then call loadData again, so the screen reflects the insert at once. The vendor and supervisor
 * name lists double as spinner data and as the duplicate check for the add-new dialogs. The export
 * button writes summaryList as CSV, text or Excel into a ReportFolder directory and offers to
 * share the file.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Purchase;
import com.jalbevel.fruitvegonline.model.Supervisor;
import com.jalbevel.fruitvegonline.model.Vendor;
import com.jalbevel.fruitvegonline.model.VendorLadger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class VendorOutstandingReport extends PocketClinicalBaseActivity {
	private Context cont;
	/**
	 * Vendor names backing the vendor spinner; loadVendor clears and refills it, and addNewVendor
	 * checks new names against it, so it holds only what the last loadVendor call read.
	 */
	private List<String> vendname = new ArrayList<String>();

	/**
	 * Supervisor names, filled by loadSupervisor and used both by the supervisor spinner and by
	 * the duplicate-name check in addNewSupervisor.
	 */
	private List<String> supervisorname = new ArrayList<String>();

	private ListView lvVendorOutstanding;
	private TextView txtTotalOutstanding, txtTotalVendors;
	private VendorOutstandingAdapter adapter;
	/**
	 * One entry per vendor; rebuilt by loadData and read by the adapter and all three export
	 * writers, which use whatever the last loadData produced.
	 */
	private List<VendorSummary> summaryList = new ArrayList<VendorSummary>();

	private LinearLayout rootLayout;
	private ArrayAdapter<String> adaptervendor;
	private ArrayAdapter<String> adaptersupervisor;
	/**
	 * Plain two-decimal format with no CR/DR prefix, used for toasts and the adjust dialog's
	 * current balance; fmtOutstanding is the signed display form.
	 */
	private static final NumberFormat fmt = new DecimalFormat("#0.00");

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts all thread-policy checks so the database calls below and in the click handlers can
		// run on the main thread without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.vendor_outstanding_report, null);

		LinearLayout.LayoutParams layoutParamsRoot = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParamsRoot);

		// dataContainer comes from the base activity; this screen's layout is placed inside it
		// rather than set as the content view.
		dataContainer.addView(rootLayout);

		cont = this;
		DaoService dao = DaoService.getInstance(this);

		txtTotalOutstanding = (TextView) rootLayout
				.findViewById(R.id.txtTotalOutstanding);
		txtTotalVendors = (TextView) rootLayout
				.findViewById(R.id.txtTotalVendors);

		lvVendorOutstanding = (ListView) rootLayout
				.findViewById(R.id.lvVendorOutstanding);

		Button btnexportvendor = (Button) rootLayout
				.findViewById(R.id.btnexportvendor);
		
		Button btnaddvenderoutstanding = (Button) rootLayout
				.findViewById(R.id.btnaddvenderoutstanding);

		btnaddvenderoutstanding.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addVenderOpeningOutstanding();
				
			}
		});
		// Only attaches the export click handler; no file is written until the button is pressed.
		exportSaleByCatCSV(btnexportvendor);
		loadData();
	}
	private void loadVendor(Spinner spinvendor) {

		// fill the vendor spinner with all vendor names
		DaoService dao = DaoService.getInstance(cont);

		// Counts vendors first and passes the count as the maximum record limit, so the find below
		// returns every vendor instead of a default page.
		long recCnt = (Long) dao.executeService("Vendor",
				"count", new Vendor(), null);

		ExtraParams params = new ExtraParams();
		params.setMaxrecord(recCnt);

		List<Vendor> vends = (List<Vendor>) dao.executeService("Vendor",
				"find", new Vendor(), params);
		// Cleared before refilling, so repeated calls after adding a vendor do not leave duplicate
		// names in the spinner.
		vendname.clear();

		for (Vendor vendname2 : vends) {
			vendname.add(vendname2.getVendNamenew());
		}

		adaptervendor = new ArrayAdapter<String>(cont,
				R.layout.custom_spinner_list, vendname);
		adaptervendor.setDropDownViewResource(R.layout.customer_spinner);
		spinvendor.setAdapter(adaptervendor);
		adaptervendor.notifyDataSetChanged();

	}
	
	/**
	 * Dialog for recording an opening balance for a chosen vendor and supervisor; the saved amount
	 * is not added to any existing balance but starts from zero, so a credit of 500 stores
	 * outstanding 500 and a debit of 500 stores -500.
	 */
	private void addVenderOpeningOutstanding() {
		final Dialog dialog = new Dialog(cont);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.vendor_addopenoutst_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		try {
			dialog.getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.setCancelable(true);

		final Spinner spinvendor = (Spinner) dialog.findViewById(
				R.id.spinvendor);

		Button btnaddvendor = (Button) dialog.findViewById(R.id.btnaddvendor2);

		final Spinner spinSupervisor = (Spinner) dialog.findViewById(R.id.spinSupervisor);

		Button btnaddSupervisor = (Button) dialog.findViewById(R.id.btnaddSupervisor2);

		EditText edtAdjustAmount = (EditText) dialog.findViewById(R.id.edtAdjustAmount);
		EditText edtAdjustNote = (EditText) dialog.findViewById(R.id.edtAdjustNote);

		Button btnAdjustSave = (Button) dialog.findViewById(R.id.btnAdjustSave);
		Button btnAdjustCancel = (Button) dialog.findViewById(R.id.btnAdjustCancel);
		RadioButton radioButtoncredit = (RadioButton) dialog.findViewById(R.id.radioButtoncredit);
		RadioButton radioButtondebit = (RadioButton)dialog.findViewById(R.id.radioButtondebit);


		loadVendor(spinvendor);

		loadSupervisor(spinSupervisor);

		btnaddvendor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				addNewVendor(spinvendor);

			}
		});

		btnaddSupervisor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				addNewSupervisor(spinSupervisor);
			}
		});

		btnAdjustCancel.setOnClickListener(v -> dialog.dismiss());

		btnAdjustSave.setOnClickListener(v -> {
			String amtStr = edtAdjustAmount.getText().toString().trim();
			if (amtStr.isEmpty()) {
				Toast.makeText(cont, "Enter amount", Toast.LENGTH_SHORT).show();
				return;
			}

			// Amount must be non-empty, parse as a double and be strictly positive; each failure
			// shows a toast and leaves the dialog open.
			double amt = 0;
			try {
				amt = Double.parseDouble(amtStr);
			} catch (Exception e) {
				Toast.makeText(cont, "Invalid amount", Toast.LENGTH_SHORT).show();
				return;
			}
			if (amt <= 0) {
				Toast.makeText(cont, "Amount must be greater than 0", Toast.LENGTH_SHORT).show();
				return;
			}

			double newOutstanding;
			String crdrType;
			// Credit is used when the credit radio button is checked; any other state, including
			// neither button checked, is treated as a debit.
			if (radioButtoncredit.isChecked()) {
				newOutstanding = 0 + amt;
				crdrType = "Credit";
			} else {
				newOutstanding = 0 - amt;
				crdrType = "Debit";
			}


			VendorLadger vl = new VendorLadger();
			
			try {
				// vendorName takes the supervisor spinner's text and supName the vendor spinner's;
				// the lookups below follow that pairing. If a spinner is empty, getSelectedItem
				// returns null, the toString call throws and the catch below shows the error
				// toast.
				String vendorName = spinSupervisor.getSelectedItem().toString();

				String supName = spinvendor.getSelectedItem().toString();
				vl.setPurchaseForeign(null);
				vl.setVendCrDrAmount(amt);
				vl.setVendCrDrType(crdrType);
				vl.setVendOutstanding(newOutstanding);
				vl.setTxnType("Adjust");
				vl.setTxnNote(vendorName + " - " + "Opening" + " - " + edtAdjustNote.getText().toString().trim());
				vl.setTxnDate(new Date());
				
				Supervisor supv = null;
				if (vendorName.length() > 0) {
					DaoService dao = DaoService.getInstance(cont);
					long recCnt = (Long) dao.executeService("Supervisor", "count", new Supervisor(), null);
					ExtraParams params = new ExtraParams();
					params.setMaxrecord(recCnt);
					Supervisor s = new Supervisor();
					s.setSupervisorNamenew(vendorName);
					List<Supervisor> list = (List<Supervisor>) dao.executeService("Supervisor", "find", s, params);
					// Takes the first stored supervisor matching the name; if none matches, the
					// unsaved probe object is attached to the ledger row instead.
					supv = list.size() > 0 ? list.get(0) : s;
				}
				Vendor vend =null;
				
				

				// Set the vendor foreign key
				if (supName.length() > 0) {
					DaoService dao = DaoService.getInstance(cont);
					long recCnt = (Long) dao.executeService("Vendor", "count", new Vendor(), null);
					ExtraParams params = new ExtraParams();
					params.setMaxrecord(recCnt);
					Vendor vendProbe = new Vendor();
					vendProbe.setVendNamenew(supName);
					List<Vendor> list = (List<Vendor>) dao.executeService("Vendor", "find", vendProbe, params);
					// Same first-match-or-probe rule as the supervisor lookup, applied to the
					// vendor named in the vendor spinner.
					vend = list.size() > 0 ? list.get(0) : vendProbe;
				}
				vl.setVendorForeignp(vend);
				vl.setSupervisorForeignp(supv);
				

				DaoService.getInstance(cont).executeService("VendorLadger", "insert", vl, null);

				// The balance shown is clamped at zero: a debit of 50 gives newOutstanding -50 but
				// the toast reads 0.00, while the stored row keeps -50.
				Toast.makeText(cont, "Adjust" + " of " + fmt.format(amt) + " saved. New Outstanding: " + fmt.format(newOutstanding < 0 ? 0 : newOutstanding), Toast.LENGTH_LONG).show();
				dialog.dismiss();
				// Reloading rebuilds summaryList so the new row's balance appears in the list and
				// totals.
				loadData();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(cont, "Error saving: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});

		dialog.show();
	}

	/**
	 * Mirror of loadVendor for supervisors: count, then find with that count as the limit, refill
	 * supervisorname and rebind the given spinner.
	 */
	private void loadSupervisor(Spinner spinvendor) {

		// fill the supervisor spinner with all supervisor names
		DaoService dao = DaoService.getInstance(cont);

		long recCnt = (Long) dao.executeService("Supervisor",
				"count", new Supervisor(), null);

		ExtraParams params = new ExtraParams();
		params.setMaxrecord(recCnt);

		List<Supervisor> supvs = (List<Supervisor>) dao.executeService("Supervisor",
				"find", new Supervisor(), params);
		supervisorname.clear();

		for (Supervisor supername2 : supvs) {
			supervisorname.add(supername2.getSupervisorNamenew());
		}

		adaptersupervisor = new ArrayAdapter<String>(cont,
				R.layout.custom_spinner_list, supervisorname);
		adaptersupervisor.setDropDownViewResource(R.layout.customer_spinner);
		spinvendor.setAdapter(adaptersupervisor);
		adaptersupervisor.notifyDataSetChanged();

	}

	/**
	 * Non-cancellable dialog that inserts a supervisor after validating it, then reloads the
	 * caller's spinner so the new name can be selected. The Toast duration 1 used here equals
	 * Toast.LENGTH_LONG.
	 */
	private void addNewSupervisor(Spinner spinSupervisor) {
		System.out.println("Click by OnClickQuickKeys=========");
		final Dialog dialog2 = new Dialog(this);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.addsupervisordialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		try {
			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final EditText txtvendorname = (EditText) dialog2.findViewById(R.id.txtvendorname);
		final EditText txtvendormobile = (EditText) dialog2.findViewById(R.id.txtvendormobile);
		final EditText txtvendoraddress = (EditText) dialog2.findViewById(R.id.txtvendoraddress);
		dialog2.setCancelable(false);
		Button btnSave = (Button) dialog2.findViewById(R.id.btnvendorsave);
		Button btnCancel = (Button) dialog2.findViewById(R.id.btnvendorcancel);

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String vendorname = txtvendorname.getText().toString().trim();
				String vendormobile = txtvendormobile.getText().toString()
						.trim();
				String vendoraddress = txtvendoraddress.getText().toString()
						.trim();

				if (vendorname.length() > 0) {

					// Mobile must be exactly 10 characters after trimming; its content is not
					// checked, so "abcdefghij" passes.
					if (vendormobile.length() == 10) {

						// An empty address is stored as "NA" rather than an empty string.
						if (vendoraddress.length() <= 0) {
							vendoraddress = "NA";
						}

						// The duplicate check uses List.contains, so it is an exact,
						// case-sensitive match against the names loaded by the last loadSupervisor
						// call; "Ravi" and "ravi" are treated as different. Both branches insert
						// the same record when the name is new.
						if (supervisorname.size() > 0) {

							// Supervisor already exists
							if (supervisorname.contains(vendorname)) {
								Toast.makeText(
										VendorOutstandingReport.this,
										"Supervisor Name already exist!!! Please change Supervisor Name.",
										1).show();
								return;
							} else {
								Supervisor supervisor = new Supervisor();
								supervisor.setSupervisorNamenew(vendorname);
								supervisor.setSupervisorMobilenew(vendormobile);
								supervisor.setSupervisoraddressnew(vendoraddress);
								DaoService
										.getInstance(cont)
										.executeService(
												"Supervisor",
												"insert",
												supervisor, null);
							}

						} else {
							Supervisor supervisor = new Supervisor();
							supervisor.setSupervisorNamenew(vendorname);
							supervisor.setSupervisorMobilenew(vendormobile);
							supervisor.setSupervisoraddressnew(vendoraddress);

							DaoService
									.getInstance(cont)
									.executeService(
											"Supervisor",
											"insert",
											supervisor, null);
						}

						// The dialog closes only after a successful insert; validation failures
						// keep it open with the typed values.
						loadSupervisor(spinSupervisor);
						dialog2.dismiss();
					} else {
						Toast.makeText(VendorOutstandingReport.this,
								"You Enter Invalid Supervisor Mobile!!!", 1)
								.show();
					}
				} else {
					Toast.makeText(VendorOutstandingReport.this,
							"You Enter Invalid Supervisor Name!!!", 1).show();
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog2.dismiss();
			}
		});

		dialog2.show();
	}

	/**
	 * Same flow as addNewSupervisor but for vendors: name non-empty, 10-character mobile, "NA" for
	 * a blank address, exact-match duplicate check against vendname, then insert and reload the
	 * spinner.
	 */
	private void addNewVendor(final Spinner spinvendor) {

		System.out.println("Click by OnClickQuickKeys=========");
		final Dialog dialog2 = new Dialog(this);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.addvendordialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		try {
			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final EditText txtvendorname = (EditText) dialog2.findViewById(R.id.txtvendorname);
		final EditText txtvendormobile = (EditText) dialog2.findViewById(R.id.txtvendormobile);
		final EditText txtvendoraddress = (EditText) dialog2.findViewById(R.id.txtvendoraddress);
		dialog2.setCancelable(false);
		Button btnSave = (Button) dialog2.findViewById(R.id.btnvendorsave);
		Button btnCancel = (Button) dialog2.findViewById(R.id.btnvendorcancel);

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String vendorname = txtvendorname.getText().toString().trim();
				String vendormobile = txtvendormobile.getText().toString()
						.trim();
				String vendoraddress = txtvendoraddress.getText().toString()
						.trim();

				if (vendorname.length() > 0) {

					if (vendormobile.length() == 10) {

						if (vendoraddress.length() <= 0) {
							vendoraddress = "NA";
						}

						// With an empty vendname list the duplicate check is skipped and the
						// vendor is inserted directly.
						if (vendname.size() > 0) {

							// Vendor already exists
							if (vendname.contains(vendorname)) {
								Toast.makeText(
										VendorOutstandingReport.this,
										"Vendor Name already exist!!! Please change Vendor Name.",
										1).show();
								return;
							} else {
								Vendor newvendor = new Vendor();
								newvendor.setVendNamenew(vendorname);
								newvendor.setVendMobilenew(vendormobile);
								newvendor.setVendaddressnew(vendoraddress);

								DaoService
										.getInstance(cont)
										.executeService("Vendor",
												"insert",
												newvendor, null);
							}

						} else {
							Vendor newvendor = new Vendor();
							newvendor.setVendNamenew(vendorname);
							newvendor.setVendMobilenew(vendormobile);
							newvendor.setVendaddressnew(vendoraddress);

							DaoService
									.getInstance(cont)
									.executeService("Vendor",
											"insert",
											newvendor, null);
						}

						loadVendor(spinvendor);
						dialog2.dismiss();
					} else {
						Toast.makeText(VendorOutstandingReport.this,
								"You Enter Invalid Vendor Mobile!!!", 1).show();
					}
				} else {
					Toast.makeText(VendorOutstandingReport.this,
							"You Enter Invalid Vendor Name!!!", 1).show();
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog2.dismiss();
			}
		});

		dialog2.show();

	}
	// ─────────────────────────────────────────────────────────────────────────
	// Load & aggregate latest outstanding per vendor
	// ─────────────────────────────────────────────────────────────────────────
	private void loadData() {
		// Cleared first because the adapter and exports read this list, and each call rebuilds it
		// from scratch.
		summaryList.clear();

		DaoService dao = DaoService.getInstance(cont);
		// Count-then-find again, so every ledger row is read on each reload.
		long recCnt = (Long) dao.executeService("VendorLadger",
				"count", new VendorLadger(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(recCnt);

		List<VendorLadger> ladgers = (List<VendorLadger>) dao.executeService(
				"VendorLadger", "find",
				new VendorLadger(), params);

		// Group by vendor, keep the latest outstanding record
		Map<Long, VendorSummary> map = new HashMap<Long, VendorSummary>();
		// Each row overwrites its vendor's balance, so the row that comes last in the returned
		// list wins. For vendor A with rows of 100 then 150 and vendor B with one row of -30, the
		// summaries are A 150 and B -30. A row whose vendor is null throws inside the try and is
		// skipped.
		for (VendorLadger ladg : ladgers) {
			try {
				Vendor vendor = ladg.getVendorForeignp();
				long vid = vendor.getId();
				System.out.println("vendor="+vendor.getVendNamenew());
				
				// The first row seen for a vendor creates its summary; the assignment after this
				// block then sets its balance.
				if (!map.containsKey(vid)) {
					System.out.println("vendor not map.containsKey ="+vendor.getVendNamenew());
					VendorSummary vs = new VendorSummary();
					vs.vendor = vendor;
					vs.totalOutstanding = 0;

					map.put(vid, vs);
				}
				// overwrite with the later entry for this vendor
				map.get(vid).totalOutstanding = ladg.getVendOutstanding();
				System.out.println("vendor="+vendor.getVendNamenew()+"=="+map.get(vid).totalOutstanding +"=="+ladg.getVendOutstanding());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Values come from a HashMap, so the list order does not follow ledger order or vendor
		// name.
		summaryList.addAll(map.values());

		// Grand total is the plain sum of signed balances; with A 150 and B -30 it is 120, shown
		// as "CR 120.00".
		double grand = 0;
		for (VendorSummary vs : summaryList) {
			grand += vs.totalOutstanding;
		}
		System.out.println("grandOutstanding="+grand);

		txtTotalOutstanding.setText(fmtOutstanding(grand));
		// Vendor count is the number of distinct vendor ids that had at least one readable ledger
		// row.
		txtTotalVendors.setText("" + summaryList.size());

		adapter = new VendorOutstandingAdapter(cont, summaryList);
		lvVendorOutstanding.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Per-vendor outstanding summary
	// ─────────────────────────────────────────────────────────────────────────
	static class VendorSummary {
		/**
		 * Vendor object taken from the ledger row that created this summary; its id is the
		 * grouping key.
		 */
		Vendor vendor;
		/**
		 * Signed balance from the vendor's last ledger row in read order; positive is shown as CR,
		 * negative as DR.
		 */
		double totalOutstanding;
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Adapter
	// ─────────────────────────────────────────────────────────────────────────
	class VendorOutstandingAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as the activity's summaryList, not a copy, so clearing that
		 * list in loadData also empties this adapter until it is replaced.
		 */
		private List<VendorSummary> list;
		private LayoutInflater inf;

		VendorOutstandingAdapter(Context ctx, List<VendorSummary> list) {
			this.list = list;
			inf = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View cv, ViewGroup parent) {
			// A new row view is inflated on every call and the recycled view is ignored, so each
			// row's listeners always refer to that row's summary.
			cv = inf.inflate(R.layout.vendor_outstanding_list_item, parent,
					false);

			TextView txtName = cv.findViewById(R.id.tvVendorName);
			TextView txtOutstanding = cv.findViewById(R.id.tvOutstanding);
			Button btnAdjust = cv.findViewById(R.id.btnAdjust);
			Button btnDetails = cv.findViewById(R.id.btnDetails);

			VendorSummary vs = list.get(pos);

			txtName.setText(vs.vendor.getVendNamenew());

			txtOutstanding.setText(fmtOutstanding(vs.totalOutstanding));
			// Negative balances get blue text and a light grey background; zero and positive
			// balances stay black on white.
			txtOutstanding.setTextColor(vs.totalOutstanding >= 0 ? Color
					.parseColor("#000000") : Color.parseColor("#0000FF"));

			// Row background
			cv.setBackgroundColor(vs.totalOutstanding >= 0 ? Color
					.parseColor("#FFFFFF") : Color.parseColor("#F7FAFC"));

			// The adjust dialog receives this row's summary, so its current balance is the one
			// loaded by the last loadData.
			btnAdjust.setOnClickListener(v -> showAdjustDialog(vs));

			btnDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					System.out.println("click on details button===========");
					// Re-reads the summary by position when clicked, from the adapter's list.
					VendorSummary ps = list.get(pos);

					// Open the ledger report for this vendor
					Intent intent = new Intent(cont, VendorLadgerReport.class);
					// The ledger report receives the vendor's id, name and mobile as extras under
					// these keys.
					intent.putExtra("vendor_id", ps.vendor.getId());
					intent.putExtra("vendor_name", ps.vendor.getVendNamenew());
					intent.putExtra("vendor_mobile", ps.vendor.getVendMobilenew());

					cont.startActivity(intent);
				}
			});
			return cv;
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Helpers
	// ─────────────────────────────────────────────────────────────────────────
	private static String fmtOutstanding(double v) {
		// Signed display: -12.5 gives "DR 12.50", 40 gives "CR 40.00" and 0 gives "0.00" with no
		// prefix.
		if (v < 0)
			return "DR " + new DecimalFormat("#0.00").format(Math.abs(v));
		if (v > 0)
			return "CR " + new DecimalFormat("#0.00").format(v);
		return new DecimalFormat("#0.00").format(v);
	}



	/**
	 * Attaches the export handler to the given button; the work happens on each click.
	 */
	private void exportSaleByCatCSV(Button btnexportcat) {

		btnexportcat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Exporting stops with an alert when external storage is not in the mounted state.
				String state = android.os.Environment.getExternalStorageState();
				if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							cont);
					dialog.setTitle("Sorry!!!");
					dialog.setMessage("External Memory card is not available for usage.");
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					dialog.show();

				}

				else {
					// An empty summaryList shows a "no records" alert instead of the type chooser.
					if (summaryList.size() > 0) {

						final CharSequence[] items = { "CSV", "Excel", "Text" };
						String path = "";
						try {
							// On API 30 and above, files go to the app's own Downloads directory;
							// below that, to the root of external storage. If resolving the
							// directory throws, path stays empty and the folders below are built
							// from an empty prefix.
							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
							} else {
								path = Environment.getExternalStorageDirectory().toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// mkdir creates one level only, so the parent folder is made before
						// ReportFolder; both calls just return false when the folder already
						// exists.
						File fileMain = new File(path + "/VegFruitPOSTablet");
						fileMain.mkdir();

						final String extStorageDirectory = path	+ "/VegFruitPOSTablet";

						File file = new File(extStorageDirectory	+ "/ReportFolder");
						file.mkdir();

						AlertDialog.Builder builder2 = new AlertDialog.Builder(
								cont);
						builder2.setTitle("Select File Type");
						builder2.setItems(items,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The index follows the items array: 0 CSV, 1 Excel, 2
										// Text. Each type writes a fixed file name, so a new
										// export replaces the previous one of the same type.
										switch (which) {
										case 0:
											String filePath = extStorageDirectory	+ "/ReportFolder/vendoroutstandingcsv.csv";
											generateCsvFile20(filePath);
											break;

										case 1:
											String excelExportPath = extStorageDirectory	+ "/ReportFolder/vendoroutstandingexcel.xls";
											try {
												generateExcelFile20(excelExportPath);
											} catch (HPSFException e) {
												e.printStackTrace();
												Utility.showSaveFailed(cont);
											}
											break;

										// Text export uses the CSV writer unchanged; only the file
										// extension differs.
										case 2:
											String txtPath = extStorageDirectory	+ "/ReportFolder/vendoroutstandingtxt.txt";
											generateCsvFile20(txtPath);
											break;

										default:
											break;
										}
									}
								});

						builder2.create().show();

					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								cont);
						dialog.setTitle("Sorry!!!");
						dialog.setMessage("There is no any records to export!!!");
						dialog.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						dialog.show();
					}
				}
			}
		});

	}

	/**
	 * Dialog for adjusting an existing vendor balance; unlike the opening-balance dialog, the new
	 * balance is relative to the current one, so a current 200 with a debit of 50 stores 150, and
	 * a credit of 50 stores 250.
	 */
	void showAdjustDialog(final VendorSummary vs) {
		final Dialog dialog = new Dialog(cont);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.vendor_adjust_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		try {
			dialog.getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.setCancelable(true);

		TextView tvVendorName = (TextView) dialog
				.findViewById(R.id.tvAdjustVendorName);
		TextView tvCurrentOut = (TextView) dialog
				.findViewById(R.id.tvAdjustCurrentOutstanding);
		EditText edtAmount = (EditText) dialog
				.findViewById(R.id.edtAdjustAmount);
		EditText edtNote = (EditText) dialog.findViewById(R.id.edtAdjustNote);
		Button btnSave = (Button) dialog.findViewById(R.id.btnAdjustSave);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnAdjustCancel);
		RadioButton radioButtoncredit = (RadioButton) dialog.findViewById(R.id.radioButtoncredit);
		RadioButton radioButtondebit = (RadioButton) dialog.findViewById(R.id.radioButtondebit);

		tvVendorName.setText("Vendor: " + vs.vendor.getVendNamenew());

		// Shows the unsigned two-decimal value, so a balance of -30 appears as "-30.00" here
		// rather than "DR 30.00".
		tvCurrentOut.setText("Current Outstanding: "
				+ fmt.format(vs.totalOutstanding));

		btnCancel.setOnClickListener(v -> dialog.dismiss());

		btnSave.setOnClickListener(
				v -> {
					String amtStr = edtAmount.getText().toString().trim();
					if (amtStr.isEmpty()) { Toast.makeText(cont, "Enter amount", Toast.LENGTH_SHORT).show(); return; }
					double amt = 0;
					try { amt = Double.parseDouble(amtStr); } catch (Exception e) { Toast.makeText(cont, "Invalid amount", Toast.LENGTH_SHORT).show(); return; }
					if (amt <= 0) { Toast.makeText(cont, "Amount must be greater than 0", Toast.LENGTH_SHORT).show(); return; }

					// Credit raises the outstanding, debit lowers it
					double newOutstanding;
					String crdrType;
					// As in the opening dialog, anything other than a checked credit button counts
					// as a debit.
					if (radioButtoncredit.isChecked()) {
						newOutstanding = vs.totalOutstanding + amt;
						crdrType = "Credit";
					} else {
						newOutstanding = vs.totalOutstanding - amt;
						crdrType = "Debit";
					}
					
					try {
						DaoService dao = DaoService.getInstance(cont);
						// take purchase and supervisor from this vendor's last ledger entry
						Purchase purchase = null;
						Supervisor supervisor = null;
						// Reads every ledger row again and keeps overwriting purchase and
						// supervisor while the vendor id matches, so the values come from this
						// vendor's last matching row in read order, or stay null when none
						// matches. Rows that throw are skipped silently.
						long recCnt = (Long) dao.executeService("VendorLadger", "count", new VendorLadger(), null);
						ExtraParams params = new ExtraParams();
						params.setMaxrecord(recCnt);
						List <VendorLadger> vs2 = (List<VendorLadger>) dao.executeService("VendorLadger", "find", new VendorLadger(), params);
						for (VendorLadger ladg : vs2) {
							try {
								Vendor v2 = ladg.getVendorForeignp();
								if(v2.getId() == vs.vendor.getId()){
									purchase = ladg.getPurchaseForeign();
									supervisor = ladg.getSupervisorForeignp();
								}
							} catch (Exception e) {
							}
						}
						

						VendorLadger vl = new VendorLadger();
						vl.setPurchaseForeign(purchase);
						vl.setVendCrDrAmount(amt);
						vl.setVendCrDrType(crdrType+"");
						vl.setVendOutstanding(newOutstanding);
						vl.setTxnType("Adjust");
						// The note starts with the supervisor's string form; when no earlier row
						// supplied a supervisor, string concatenation puts "null" there.
						vl.setTxnNote(supervisor +" - "+edtNote.getText().toString().trim());
						vl.setTxnDate(new Date());
						vl.setVendorForeignp(vs.vendor);
						
						vl.setSupervisorForeignp(supervisor);
						
						dao.executeService("VendorLadger", "insert", vl, null);
						
						// As in the opening dialog, the toast clamps a negative new balance to
						// 0.00 while the stored row keeps the signed value.
						Toast.makeText (cont, "Adjust" + " of " + fmt.format(amt) + " saved. New Outstanding: " + fmt.format(newOutstanding < 0 ? 0: newOutstanding), Toast.LENGTH_LONG).show();
						dialog.dismiss();
						loadData();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(cont, "Error saving: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});

		dialog.show();
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Export: Excel / CSV / Text
	// ─────────────────────────────────────────────────────────────────────────

	// ── Excel export ──────────────────────────────────────────────────────────
	protected void generateExcelFile20(String filePath) throws HPSFException {
		// Builds the header and one row per summary from summaryList, using fmtOutstanding so the
		// sheet shows the same CR/DR text as the screen.
		ArrayList<ArrayList<String>> plist = new ArrayList<>();
		ArrayList<String> titlearrayList = new ArrayList<>();
		int recordcount = summaryList.size();
		File file = new File(filePath);

		titlearrayList.add("Vender Name");
		titlearrayList.add("Outstanding");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		for (int i = 0; i < recordcount; i++) {
			VendorSummary vs = summaryList.get(i);
			ArrayList<String> d = new ArrayList<>();
			d.add("" + vs.vendor.getVendNamenew());
			d.add("" + fmtOutstanding(vs.totalOutstanding));
			plist.add(d);
		}

		// The sheet is named "Test"; exportToExcel20 writes it to the given file.
		exportToExcel20("Test", titlearrayList, plist, file);
	}

	private void exportToExcel20(String SheetName,
			ArrayList<String> columnsNew, ArrayList<ArrayList<String>> arrayList3, File outputfile) throws HPSFException {
		String fileName = "a";
		HSSFWorkbook wb;
		wb = new HSSFWorkbook();

		HSSFSheet sheet1 = wb.createSheet(SheetName);
		// Row 0 holds the centred column titles; data rows start at index 1 through the i counter.
		final HSSFRow headerRow = sheet1.createRow(0); // column name
		int j = 0, i = 1;
		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		for (String colName : columnsNew) {
			HSSFCell natCell = headerRow.createCell(j++);
			natCell.setCellStyle(style);
			natCell.setCellValue(colName);
		}

		// j is reset per data row so each row's cells start at column 0; all values are written as
		// text, including the formatted balances.
		for (ArrayList<String> arrayList1 : arrayList3) {
			HSSFRow monthRow = sheet1.createRow(i++);
			j = 0;
			for (String s : arrayList1) {
				HSSFCell cell = monthRow.createCell(j++);
				cell.setCellValue(s);
			}
		}

		fileName = SheetName;

		// Sets the first sheet's name to the same SheetName it was created with.
		wb.setSheetName(0, fileName);

		FileOutputStream fileOut = null;
		try {
			// The stream is closed right after writing on success; on IOException the catch closes
			// it before rethrowing.
			fileOut = new FileOutputStream(outputfile);

			wb.write(fileOut);
			fileOut.close();

			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-"
					+ "\n" + outputfile.getPath());

			builder.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (outputfile.exists()) {

								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// The file is shared through a FileProvider whose authority is the
								// package name plus ".provider", with read permission granted to
								// the receiving app.
								Uri photoURI = FileProvider.getUriForFile(VendorOutstandingReport.this, "com.jalbevel.fruitvegonline" + ".provider", outputfile);
								shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

								shareIntent.setType("application/vnd.ms-excel");
								startActivity(Intent.createChooser(shareIntent,		"Share Report via"));
							}

							dialog.dismiss();
						}
					});
			builder.show();

		} catch (IOException io) {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// IOException is rethrown as HPSFException. The export chooser catches it and shows
			// an error message.
			throw new HPSFException(io.getMessage());
		}
	}

	// ── CSV / TXT export ──────────────────────────────────────────────────────
	protected void generateCsvFile20(String filePath) {

		// Writes one header line and one line per summary; only the vendor name passes through
		// Utility.csvField, while the balance is written as fmtOutstanding text.
		int recordcount = summaryList.size();
		FileWriter fw = null;
		try {
			File outputFile = new File(filePath);
			// FileWriter creates or overwrites the file at this path.
			fw = new FileWriter(filePath);

			fw.append("Vendor Name");
			fw.append(',');
			fw.append("Outstanding");
			fw.append('\n');

			for (int i = 0; i < recordcount; i++) {
				VendorSummary vs = summaryList.get(i);
				fw.append(Utility.csvField("" + vs.vendor.getVendNamenew()));
				fw.append(',');
				// The balance column carries the CR/DR prefix, for example "DR 12.50", so it is
				// text rather than a bare number.
				fw.append("" + fmtOutstanding(vs.totalOutstanding));
				fw.append('\n');
			}

			fw.flush();
			fw.close();
			// ── offer to share the saved file ─────────────────────────────────
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-" + "\n" + filePath);

			builder.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (outputFile.exists()) {
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								Uri photoURI = FileProvider.getUriForFile(VendorOutstandingReport.this, "com.jalbevel.fruitvegonline" + ".provider", outputFile);
								shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

								shareIntent.setType("text/*");
								startActivity(Intent.createChooser(shareIntent,	"Share Report via"));
							}

							dialog.dismiss();
						}
					});
			builder.show();
		} catch (IOException E) {
			E.printStackTrace();
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Utility.showSaveFailed(cont);
		}
	}


	// ─────────────────────────────────────────────────────────────────────────
	// Back navigation
	// ─────────────────────────────────────────────────────────────────────────
	@Override
	public void onBackPressed() {
		// After the default back handling, this activity finishes and SellActivity is started as
		// the next screen.
		super.onBackPressed();
		finish();
		startActivity(new Intent(VendorOutstandingReport.this, SellActivity.class));
	}

}
