/*
 * Backs up five database tables (expenses, income, income categories, expense categories and
 * monthly balances) to comma-separated text files under external storage, and restores them from
 * those files. For a backup, goWriteFile loads each table into a list-of-maps field with a
 * get*Data method, and then writes each list out with the matching write*File method. For a
 * restore, goReadFile asks for confirmation and then calls doRead, which parses each file into a
 * *_read list with a read*File method; each doInsert* method then empties its table and inserts
 * the parsed rows. The list fields are the only state shared between the load step and the write
 * or insert step, and they are cleared when the operation ends. Each step reports Common.RIGHT or
 * true on success, and any other result produces the same error dialog.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Save extends Activity {

	/**
	 * Computed once, when the activity is constructed. Each Common file-name constant is appended
	 * directly to this string, and no separator is added here.
	 */
	private String path=Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Rows parsed from the backup files. The read*File methods fill these lists, the doInsert*
	 * methods consume them, and doRead clears them at the end.
	 */
	private List<Map<String, String>> list_income_read;
	private List<Map<String, String>> list_expense_read;
	private List<Map<String, String>> list_income_category_read;
	private List<Map<String, String>> list_expense_category_read;
	private List<Map<String, String>> list_balance_read;

	/**
	 * Rows loaded from the database. The get*Data methods fill these lists, the write*File methods
	 * consume them, and goWriteFile clears them at the end.
	 */
	private ArrayList<Map<String, String>> list_expense;
	private ArrayList<Map<String, String>> list_income;
	private ArrayList<Map<String, String>> list_income_category;
	private ArrayList<Map<String, String>> list_expense_category;
	private ArrayList<Map<String, String>> list_balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Click handler that runs the backup. It loads all five tables first and writes any file only
	 * if every load returned Common.RIGHT. It then shows either a "saved" toast or the error
	 * dialog.
	 */
	public void goWriteFile(View v) {


		// All five loads run before the check. Each get*Data method assigns its list field before
		// doing anything else, so every field is non-null by the time the clear calls at the end
		// run.
		String expense = getPaymentData();
		String income = getIncomeData();
		String income_category = getIncomeCategoryData();
		String expense_category = getExpenseCategoryData();
		String balance = getBalanceData();

		System.out.println(expense);
		System.out.println(income);
		System.out.println(income_category);
		System.out.println(expense_category);
		System.out.println(balance);




		// A table with no rows reports NO_EXIST rather than RIGHT. So if any one table is empty,
		// no file is written and the error dialog is shown.
		if(expense.equals(Common.RIGHT) && income.equals(Common.RIGHT) && income_category.equals(Common.RIGHT)
				&& expense_category.equals(Common.RIGHT) && balance.equals(Common.RIGHT) ){

			// All five writers run even if an earlier one returns false. Any file written before a
			// failing one has already been replaced.
			Boolean expense_flag = this.writeExpenseFile(list_expense);
			Boolean income_flag = this.writeIncomeFile(list_income);
			Boolean income_category_flag = this.writeIncomeCategoryFile(list_income_category);
			Boolean expense_category_flag = this.writeExpenseCategoryFile(list_expense_category);
			Boolean balance_flag = this.writeBalanceFile(list_balance);

			System.out.println(expense_flag);
			System.out.println(income_flag);
			System.out.println(income_category_flag);
			System.out.println(expense_category_flag);
			System.out.println(balance_flag);

			if(expense_flag && income_flag && income_category_flag
					&& expense_category_flag  && balance_flag){

				Toast.makeText(this, this.getString(R.string.saved), Toast.LENGTH_SHORT).show();

			}else{
				this.showBackupError();

			}
		}else{
			this.showBackupError();

		}

		// The loaded rows are released here. The next backup builds fresh lists in the get*Data
		// methods anyway.
		list_expense.clear();
		list_income.clear();
		list_income_category.clear();
		list_expense_category.clear();
		list_balance.clear();

	}

	/**
	 * A restore is started only through the confirmation dialog; the actual work is done in
	 * doRead.
	 */
	public void goReadFile(View v) {
		
		this.confirmRestore();

	}

	/**
	 * Parses all five backup files and inserts their rows only if every file exists and parses
	 * cleanly. Each insert step reports separately, and the toast appears only if all of them
	 * succeed.
	 */
	private void doRead(){
		String income_read = this.readIncomeFile();
		String expense_read = this.readExpenseFile();
		String income_category_read = this.readIncomeCategoryFile();
		String expense_category_read = this.readExpenseCategoryFile();
		String balance_read = this.readBalanceFile();

		System.out.println(income_read);
		System.out.println(expense_read);
		System.out.println(income_category_read);
		System.out.println(expense_category_read);
		System.out.println(balance_read);

		// A missing file yields NO_EXIST. A blank or short line yields ERROR. Either result stops
		// the restore before any table is touched.
		if(income_read.equals(Common.RIGHT) && expense_read.equals(Common.RIGHT) && income_category_read.equals(Common.RIGHT)
				&& expense_category_read.equals(Common.RIGHT) && balance_read.equals(Common.RIGHT) ){

			// Each doInsert* method empties its own table before inserting. All five run
			// regardless of what the others return, so tables restored before a failing step stay
			// replaced.
			Boolean insert_income_flag = this.doInsertIncome();
			Boolean insert_expense_flag = this.doInsertExpense();
			Boolean insert_expense_category_flag = this.doInsertExpenseCategory();
			Boolean insert_income_category_flag= this.doInsertIncomeCategory();
			Boolean insert_balance_flag= this.doInsertBalance();


			System.out.println(insert_income_flag);
			System.out.println(insert_expense_flag);
			System.out.println(insert_expense_category_flag);
			System.out.println(insert_income_category_flag);
			System.out.println(insert_balance_flag);
			if(insert_income_flag && insert_expense_flag && insert_expense_category_flag
					&& insert_income_category_flag && insert_balance_flag ){

				Toast.makeText(this, this.getString(R.string.readed), Toast.LENGTH_SHORT).show();

			}else{
				this.showBackupError();

			}
		}else{
			this.showBackupError();

		}
		list_income_read.clear();
		list_expense_read.clear();
		list_income_category_read.clear();
		list_expense_category_read.clear();
		list_balance_read.clear();


	}

	/**
	 * Loads every expense row through the helper's forBackUp cursor and keys columns 0 to 5 as id,
	 * category, expense, memo, date and category_expense_id. It returns RIGHT, NO_EXIST for an
	 * empty table, or ERROR if any exception is thrown while reading.
	 */
	private String  getPaymentData(){

		String result = Common.RIGHT;

		// The list is assigned before the database is opened, so it is non-null on every return
		// path.
		list_expense = new ArrayList<Map<String, String>>();

		DBHelper_Payment paymentHelper =new DBHelper_Payment(this);
		SQLiteDatabase DB= paymentHelper.getWritableDatabase();

		try{
			Cursor cur= paymentHelper.forBackUp(DB);
			// This early return skips the close calls further down, so it has to close the cursor
			// and the database itself.
			if(cur.getCount()==0){
				result=Common.NO_EXIST;
				cur.close();
				DB.close();
				return result;
			}
			while (cur.moveToNext()) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("id",cur.getString(0));
				map.put("category",cur.getString(1));
				map.put("expense",cur.getString(2));
				map.put("memo",cur.getString(3));
				map.put("date",cur.getString(4));
				map.put("category_expense_id", cur.getString(5));
				list_expense.add(map);

			}

			cur.close();

		}catch(Exception e){

			// Rows added before the exception stay in the list. goWriteFile writes nothing unless
			// the result is RIGHT, so those partial rows are never written.
			result = Common.ERROR;
			e.printStackTrace();
		}
		DB.close();

		return result ;




	}

	/**
	 * Has the same shape as getPaymentData, but column 2 is keyed income and column 5 is keyed
	 * category_income_id.
	 */
	private String  getIncomeData(){
		String result = Common.RIGHT;

		list_income = new ArrayList<Map<String, String>>();

		DBHelper_Deposit incomeHelper =new DBHelper_Deposit(this);
		SQLiteDatabase DB= incomeHelper.getWritableDatabase();

		try{
			Cursor cur= incomeHelper.forBackUp(DB);

			if(cur.getCount()==0){
				result=Common.NO_EXIST;
				cur.close();
				DB.close();
				return result;
			}


			while (cur.moveToNext()) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("id",cur.getString(0));
				map.put("category",cur.getString(1));
				map.put("income",cur.getString(2));
				map.put("memo",cur.getString(3));
				map.put("date",cur.getString(4));
				map.put("category_income_id",cur.getString(5));
				list_income.add(map);

			}

			cur.close();

		}catch(Exception e){

			result = Common.ERROR;
			e.printStackTrace();
		}
		DB.close();

		return result ;
	}

	/**
	 * Loads the income categories through loadAll and keys the three columns as id, category and
	 * display_order. An empty table gives NO_EXIST.
	 */
	private String  getIncomeCategoryData(){
		String result = Common.RIGHT;

		list_income_category = new ArrayList<Map<String, String>>();

		DBHelper_Category_in incomeCategoryHelper =new DBHelper_Category_in(this);
		SQLiteDatabase DB= incomeCategoryHelper.getWritableDatabase();

		try{
			Cursor cur= incomeCategoryHelper.loadAll(DB);
			if(cur.getCount()==0){

				result=Common.NO_EXIST;
				cur.close();
				DB.close();
				return result;
			}


			while (cur.moveToNext()) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("id",cur.getString(0));
				map.put("category",cur.getString(1));
				map.put("display_order",cur.getString(2));
				list_income_category.add(map);

			}

			cur.close();

		}catch(Exception e){

			result = Common.ERROR;
			e.printStackTrace();
		}
		DB.close();

		return result ;
	}

	/**
	 * Same as getIncomeCategoryData, but for the expense category helper.
	 */
	private String  getExpenseCategoryData(){
		String result = Common.RIGHT;

		list_expense_category = new ArrayList<Map<String, String>>();

		DBHelper_Category_out expenseCategoryHelper =new DBHelper_Category_out(this);
		SQLiteDatabase DB= expenseCategoryHelper.getWritableDatabase();

		try{
			Cursor cur= expenseCategoryHelper.loadAll(DB);
			if(cur.getCount()==0){
				result=Common.NO_EXIST;
				cur.close();
				DB.close();
				return result;
			}


			while (cur.moveToNext()) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("id",cur.getString(0));
				map.put("category",cur.getString(1));
				map.put("display_order",cur.getString(2));
				list_expense_category.add(map);

			}

			cur.close();

		}catch(Exception e){

			result = Common.ERROR;
			e.printStackTrace();
		}
		DB.close();

		return result ;
	}

	/**
	 * Balance rows have no id column: the four columns are keyed income, expense, balance and
	 * year_month, in that order.
	 */
	private String  getBalanceData(){
		String result = Common.RIGHT;

		list_balance = new ArrayList<Map<String, String>>();

		DBHelper_Balance balanceHelper =new DBHelper_Balance(this);
		SQLiteDatabase DB= balanceHelper.getWritableDatabase();

		try{
			Cursor cur= balanceHelper.ForBackUp(DB);
			if(cur.getCount()==0){
				result=Common.NO_EXIST;
				cur.close();
				DB.close();
				return result;
			}


			while (cur.moveToNext()) {

				Map<String, String> map = new HashMap<String, String>();

				map.put("income",cur.getString(0));
				map.put("expense",cur.getString(1));
				map.put("balance",cur.getString(2));
				map.put("year_month",cur.getString(3));
				list_balance.add(map);

			}

			cur.close();

		}catch(Exception e){

			result = Common.ERROR;
			e.printStackTrace();
		}
		DB.close();

		return result ;
	}


	/**
	 * Writes one line per row in the form date,category,expense,memo,category_expense_id. The row
	 * id is not written. The method returns false if any row failed to write.
	 */
	private  Boolean writeExpenseFile(List<Map<String, String>> list) {


		File mkFile = new File(path+Common.PAYMENT_TXT);
		File parent;
		Boolean flag=true;
		// The file is deleted first because each row is appended to it. Without this, the new rows
		// would follow the rows of the previous backup.
		if(mkFile.exists()){
			mkFile.delete();
		}
		// Makes sure the file's grandparent directory exists, and then its parent, before anything
		// is appended.
		parent=new File(mkFile.getParent());
		parent=new File(parent.getParent());
		if(!parent.exists()){
			parent.mkdirs();

			parent=new File(mkFile.getParent());

			if(!parent.exists()){
				parent.mkdirs();
			}

		}else{
			parent=new File(mkFile.getParent());
			if(!parent.exists()){
				parent.mkdirs();
			}
		}

		for(int i=0;i<list.size();i++){
			String date= (String) list.get(i).get("date");
			String category= (String) list.get(i).get("category");
			String expense= (String) list.get(i).get("expense");
			String memo= (String) list.get(i).get("memo");
			String expense_id= (String) list.get(i).get("category_expense_id");
			
			try{

				// The file is opened in append mode, written and closed once per row. If a row
				// fails, flag is set to false and the loop goes on with the next row.
				BufferedWriter out = new BufferedWriter(new FileWriter(mkFile, true));
				// Fields are joined without escaping, and a null value becomes the text "null".
				// readExpenseFile treats everything between the third comma and the last comma as
				// the memo, so a memo that contains commas survives the round trip.
				out.write(date+","+category+","+expense+","+memo+","+expense_id);

				out.write(System.getProperty("line.separator"));
				out.flush();
				out.close();

			}catch (Exception e) {
				flag=false;
			}
		}

		return flag;

	}


	/**
	 * Same layout and steps as writeExpenseFile, but the amount comes from the income key and the
	 * last field is category_income_id.
	 */
	private Boolean writeIncomeFile(List<Map<String, String>> list) {


		File mkFile = new File(path+Common.INCOME_TXT);
		File parent;
		Boolean flag=true;
		if(mkFile.exists()){

			mkFile.delete();
		}
		parent=new File(mkFile.getParent());
		parent=new File(parent.getParent());

		if(!parent.exists()){
			parent.mkdirs();

			parent=new File(mkFile.getParent());

			if(!parent.exists()){
				parent.mkdirs();
			}
		}else{
			parent=new File(mkFile.getParent());
			if(!parent.exists()){
				parent.mkdirs();
			}
		}

		for(int i=0;i<list.size();i++){
			String date= (String) list.get(i).get("date");
			String category= (String) list.get(i).get("category");
			String income= (String) list.get(i).get("income");
			String memo= (String) list.get(i).get("memo");
			String income_id= (String) list.get(i).get("category_income_id");
			try{

				BufferedWriter out = new BufferedWriter(new FileWriter(mkFile, true));
				out.write(date+","+category+","+income+","+memo+","+income_id);

				out.write(System.getProperty("line.separator"));
				out.flush();
				out.close();

			}catch (Exception e) {
				flag=false;
			}
		}

		return flag;

	}

	/**
	 * Writes lines of the form category,display_order,id. The reader takes the last two fields
	 * counted from the end, so a category name that contains commas is kept whole.
	 */
	private Boolean writeIncomeCategoryFile(List<Map<String, String>> list) {


		File mkFile = new File(path+Common.INCOME_CATEGORY_TXT);
		Boolean flag=true;
		File parent;

		if(mkFile.exists()){
			mkFile.delete();
		}
		parent=new File(mkFile.getParent());
		parent=new File(parent.getParent());

		if(!parent.exists()){
			parent.mkdirs();

			parent=new File(mkFile.getParent());

			if(!parent.exists()){
				parent.mkdirs();
			}
		}else{
			parent=new File(mkFile.getParent());
			if(!parent.exists()){
				parent.mkdirs();
			}
		}



		for(int i=0;i<list.size();i++){
			String category= (String) list.get(i).get("category");
			String display_order= (String) list.get(i).get("display_order");
			String id= (String) list.get(i).get("id");

			try{

				BufferedWriter out = new BufferedWriter(new FileWriter(mkFile, true));
				out.write(category+","+display_order+","+id);

				out.write(System.getProperty("line.separator"));
				out.flush();
				out.close();

			}catch (Exception e) {
				flag=false;
			}
		}

		return flag;

	}

	/**
	 * Same format as writeIncomeCategoryFile, written to the expense category file.
	 */
	private Boolean writeExpenseCategoryFile(List<Map<String, String>> list) {


		File mkFile = new File(path+Common.EXPENSE_CATEGORY_TXT);
		Boolean flag=true;
		File parent;
		if(mkFile.exists()){
			mkFile.delete();
		}
		
		parent=new File(mkFile.getParent());
		parent=new File(parent.getParent());

		if(!parent.exists()){
			parent.mkdirs();

			parent=new File(mkFile.getParent());

			if(!parent.exists()){
				parent.mkdirs();
			}
		}else{
			parent=new File(mkFile.getParent());
			if(!parent.exists()){
				parent.mkdirs();
			}
		}

		for(int i=0;i<list.size();i++){
			String category= (String) list.get(i).get("category");
			String display_order= (String) list.get(i).get("display_order");
			String id= (String) list.get(i).get("id");

			try{

				BufferedWriter out = new BufferedWriter(new FileWriter(mkFile, true));
				out.write(category+","+display_order+","+id);

				out.write(System.getProperty("line.separator"));
				out.flush();
				out.close();
			}catch (Exception e) {
				flag=false;
			}
		}

		return flag;

	}

	/**
	 * Writes lines of the form income,expense,balance,year_month. The reader splits these into
	 * exactly these four fields.
	 */
	private Boolean writeBalanceFile(List<Map<String, String>> list) {


		File mkFile = new File(path+Common.BALANCE_TXT);
		File parent;
		Boolean flag=true;
		if(mkFile.exists()){

			mkFile.delete();
		}
		
		parent=new File(mkFile.getParent());
		parent=new File(parent.getParent());

		if(!parent.exists()){
			parent.mkdirs();

			parent=new File(mkFile.getParent());

			if(!parent.exists()){
				parent.mkdirs();
			}
		}else{
			parent=new File(mkFile.getParent());
			if(!parent.exists()){
				parent.mkdirs();
			}
		}

		for(int i=0;i<list.size();i++){

			String income= (String) list.get(i).get("income");
			String expense= (String) list.get(i).get("expense");
			String balance= (String) list.get(i).get("balance");
			String year_month= (String) list.get(i).get("year_month");

			try{

				BufferedWriter out = new BufferedWriter(new FileWriter(mkFile, true));
				out.write(income+","+expense+","+balance+","+year_month);

				out.write(System.getProperty("line.separator"));
				out.flush();
				out.close();
			}catch (Exception e) {
				flag=false;

			}
		}

		return flag;

	}

	///////////////以下為備份匯入動作/////////////////////

	private String readIncomeFile(){

		// Parses the income file into list_income_read. It returns RIGHT, NO_EXIST if the file is
		// absent, or ERROR on any exception.
		String result = Common.RIGHT;
		 
		 // The list is assigned before the try block, so doRead's clear call works even when
		 // reading fails.
		 list_income_read = new ArrayList<Map<String, String>>();
		try {

			File dstFile=new File(path+Common.INCOME_TXT);


			if(dstFile.exists()){

				InputStream input =new FileInputStream(dstFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(input));
				String str;
				

				
				while((str = br.readLine()) != null){
					
					// A blank line gives a data array of length 1, so data[1] throws and the whole
					// file reports ERROR.
					String[] data=str.split(",");  
					Map<String, String> map = new HashMap<String, String>();
					map.put("date",data[0]);
					map.put("category",data[1]);
					map.put("income",data[2]);
					// The memo is everything after the third comma up to the last comma. For the
					// line "D,Food,120,lunch, rice,3" the start is 1+4+3+3 = 11, so the memo is
					// "lunch, rice". For "D,Food,120,,3" the memo is "".
					map.put("memo",str.substring(data[0].length() + data[1].length() + data[2].length() + 3, str.lastIndexOf(",")));
					// The category id is always the last field, whatever number of commas the memo
					// holds.
					map.put("category_income_id",data[data.length - 1]);
					list_income_read.add(map);
					
				}
				br.close();



			}else{
				result = Common.NO_EXIST;
			}

		} catch (Exception e) {
			result = Common.ERROR;

		}



		return result;
	}

	/**
	 * Same parsing as readIncomeFile, with the amount keyed expense and the last field keyed
	 * category_expense_id.
	 */
	private String readExpenseFile(){

		String result = Common.RIGHT;
		
		list_expense_read = new ArrayList<Map<String, String>>();
		try {

			File dstFile=new File(path+Common.PAYMENT_TXT);


			if(dstFile.exists()){

				InputStream input =new FileInputStream(dstFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(input));
				String str;
				

				
				while((str = br.readLine()) != null){
					
					String[] data=str.split(",");  
					Map<String, String> map = new HashMap<String, String>();
					map.put("date",data[0]);
					map.put("category",data[1]);
					map.put("expense",data[2]);
					map.put("memo",str.substring(data[0].length() + data[1].length() + data[2].length() + 3, str.lastIndexOf(",")));
					map.put("category_expense_id",data[data.length - 1]);
					list_expense_read.add(map);
					
				}
				br.close();



			}else{
				result = Common.NO_EXIST;
			}

		} catch (Exception e) {
			result = Common.ERROR;

		}



		return result;
	}

	/**
	 * Parses the income category file into list_income_category_read. display_order and id are the
	 * last two fields, and the category is everything before them.
	 */
	private String readIncomeCategoryFile(){

		String result = Common.RIGHT;
		

		list_income_category_read = new ArrayList<Map<String, String>>();
		try {

			File dstFile=new File(path+Common.INCOME_CATEGORY_TXT);


			if(dstFile.exists()){

				InputStream input =new FileInputStream(dstFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(input));
				String str;
				

				
				while((str = br.readLine()) != null){
					
					String[] data=str.split(",");  
					Map<String, String> map = new HashMap<String, String>();
					// The category ends at the second-to-last comma. For "Rent, home,2,7" the last
					// comma is at 12 and the one before it is at 10, giving "Rent, home", with
					// display_order "2" and id "7".
					map.put("category",str.substring(0, str.lastIndexOf(",", str.lastIndexOf(",") - 1)));
					map.put("display_order",data[data.length - 2]);
					map.put("id",data[data.length - 1]);
					list_income_category_read.add(map);
					
				}
				br.close();



			}else{
				result = Common.NO_EXIST;
			}

		} catch (Exception e) {
			result = Common.ERROR;


			e.printStackTrace();

		}



		return result;
	}

	/**
	 * Same parsing as readIncomeCategoryFile, for the expense category file. Exceptions here are
	 * not printed.
	 */
	private String readExpenseCategoryFile(){

		String result = Common.RIGHT;

		list_expense_category_read = new ArrayList<Map<String, String>>();
		try {

			File dstFile=new File(path+Common.EXPENSE_CATEGORY_TXT);


			if(dstFile.exists()){

				InputStream input =new FileInputStream(dstFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(input));
				String str;
				

				
				while((str = br.readLine()) != null){
					
					String[] data=str.split(",");  
					Map<String, String> map = new HashMap<String, String>();
					map.put("category",str.substring(0, str.lastIndexOf(",", str.lastIndexOf(",") - 1)));
					map.put("display_order",data[data.length - 2]);
					map.put("id",data[data.length - 1]);
					list_expense_category_read.add(map);
					
				}
				br.close();



			}else{
				result = Common.NO_EXIST;
			}

		} catch (Exception e) {
			result = Common.ERROR;


			

		}



		return result;
	}

	/**
	 * Balance lines are split into exactly four positional fields. A line with fewer than four
	 * fields throws and reports ERROR.
	 */
	private String readBalanceFile(){

		String result = Common.RIGHT;

		list_balance_read = new ArrayList<Map<String, String>>();
		try {

			File dstFile=new File(path+Common.BALANCE_TXT);


			if(dstFile.exists()){

				InputStream input =new FileInputStream(dstFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(input));
				String str;

				while((str = br.readLine()) != null){

					String[] data=str.split(",");
					Map<String, String> map = new HashMap<String, String>();

					map.put("income",data[0]);
					map.put("expense",data[1]);
					map.put("balance",data[2]);
					map.put("year_month",data[3]);
					list_balance_read.add(map);

				}
				br.close();



			}else{
				result = Common.NO_EXIST;
			}

		} catch (Exception e) {
			result = Common.ERROR;

		}



		return result;
	}


	/**
	 * Empties the income table and inserts each parsed row with its date, income, memo and
	 * category_income_id. The parsed category text is not stored, and no id is supplied.
	 */
	private Boolean doInsertIncome() {

		Boolean flag=true;
		DBHelper_Deposit incomeHelper =new DBHelper_Deposit(this);
		SQLiteDatabase DB= incomeHelper.getWritableDatabase();
		try {



			// clearData sits outside the per-row try block. If it throws, no rows are inserted and
			// the method returns false.
			incomeHelper.clearData(DB);
			for(int i=0;i<list_income_read.size();i++){
				String date=list_income_read.get(i).get("date");
				String income=list_income_read.get(i).get("income");
				String memo=list_income_read.get(i).get("memo");
				
				// Memos parsed by substring are never null. This only guards against a map that
				// lacks the key.
				if(memo==null){
					memo = "";
				}
				String cat_id = list_income_read.get(i).get("category_income_id");

				ContentValues cv=new ContentValues();
				cv.put("date",date);
				cv.put("income",income);
				cv.put("memo",memo);
				cv.put("category_income_id",cat_id);
				// insertOrThrow makes a failed row raise an exception. Only that row is lost: flag
				// becomes false and the remaining rows are still inserted.
				try{
					DB.insertOrThrow("income_tb", null, cv);

				}catch(Exception e){
					flag=false;
				}
			} 

			DB.close();
		} catch(Exception e) {

			flag=false;
		}
		return flag ;






	}


	/**
	 * Same steps as doInsertIncome, applied to expense_tb and the expense fields.
	 */
	private Boolean doInsertExpense() {

		Boolean flag=true;
		DBHelper_Payment expenseHelper =new DBHelper_Payment(this);
		SQLiteDatabase DB= expenseHelper.getWritableDatabase();
		try {



			expenseHelper.clearData(DB);
			for(int i=0;i<list_expense_read.size();i++){
				String date=list_expense_read.get(i).get("date");
				String expense=list_expense_read.get(i).get("expense");
				String memo=list_expense_read.get(i).get("memo");
				
				if(memo==null){
					memo = "";
				}
				String cat_id = list_expense_read.get(i).get("category_expense_id");

				ContentValues cv=new ContentValues();
				cv.put("date",date);
				cv.put("expense",expense);
				cv.put("memo",memo);
				cv.put("category_expense_id",cat_id);
				try{
					DB.insertOrThrow("expense_tb", null, cv);

				}catch(Exception e){
					flag=false;
				}
			} 

			DB.close();
		} catch(Exception e) {

			flag=false;
		}
		return flag ;



	}

	/**
	 * Restores expense categories. If clearData throws, the helper's onCreate is run on the same
	 * database, and the rows are then inserted.
	 */
	private Boolean doInsertExpenseCategory() {


		Boolean flag=true;
		DBHelper_Category_out expenseCategoryHelper =new DBHelper_Category_out(this);
		SQLiteDatabase DB= expenseCategoryHelper.getWritableDatabase();
		try {

			try{

				expenseCategoryHelper.clearData(DB);
				
			}catch(Exception e){
				expenseCategoryHelper.onCreate(DB);
			}
			
			for(int i=0;i<list_expense_category_read.size();i++){

				String category=list_expense_category_read.get(i).get("category");
				String display_order=list_expense_category_read.get(i).get("display_order");
				String id=list_expense_category_read.get(i).get("id");

				ContentValues cv=new ContentValues();
				cv.put("category",category);
				cv.put("display_order",display_order);
				// The file's id field is stored in category_expense_id, which is the value that
				// expense rows reference through their own category_expense_id.
				cv.put("category_expense_id",id);
				try{
					DB.insertOrThrow("category_expense_tb", null, cv);

				}catch(Exception e){
					flag=false;
				}
			} 

			DB.close();
		} catch(Exception e) {

			flag=false;
		}
		return flag ;


	}

	/**
	 * Same steps as doInsertExpenseCategory, for category_income_tb, with the id stored in
	 * category_income_id.
	 */
	private Boolean doInsertIncomeCategory() {

		Boolean flag=true;
		DBHelper_Category_in incomeCategoryHelper =new DBHelper_Category_in(this);
		SQLiteDatabase DB= incomeCategoryHelper.getWritableDatabase();
		try {

			try{

				incomeCategoryHelper.clearData(DB);
			}catch(Exception e){
				incomeCategoryHelper.onCreate(DB);
				
			}


			for(int i=0;i<list_income_category_read.size();i++){

				String category=list_income_category_read.get(i).get("category");
				String display_order=list_income_category_read.get(i).get("display_order");
				String id=list_income_category_read.get(i).get("id");

				ContentValues cv=new ContentValues();
				cv.put("category",category);
				cv.put("display_order",display_order);
				cv.put("category_income_id",id);
				try{
					DB.insertOrThrow("category_income_tb", null, cv);

				}catch(Exception e){
					flag=false;
				}
			} 

			DB.close();
		} catch(Exception e) {

			flag=false;
		}
		return flag ;


	}

	/**
	 * Empties the balance table and inserts the four parsed fields of each row. A row that fails
	 * only sets flag to false.
	 */
	private Boolean doInsertBalance() {

		Boolean flag=true;
		DBHelper_Balance balanceHelper =new DBHelper_Balance(this);
		SQLiteDatabase DB= balanceHelper.getWritableDatabase();
		try {



			balanceHelper.clearData(DB);
			for(int i=0;i<list_balance_read.size();i++){

				String  income=list_balance_read.get(i).get("income");
				String  expense=list_balance_read.get(i).get("expense");
				String  balance=list_balance_read.get(i).get("balance");
				String  year_month=list_balance_read.get(i).get("year_month");


				ContentValues cv=new ContentValues();
				cv.put("income",income);
				cv.put("expense",expense);
				cv.put("balance",balance);
				cv.put("year_month",year_month);


				try{
					DB.insertOrThrow("balance_tb", null, cv);

				}catch(Exception e){
					flag=false;
				}
			} 

			DB.close();
		} catch(Exception e) {

			flag=false;
		}
		return flag ;








	}



	
	///////////////以下彈出提示訊息/////////////////////////

	public void showBackupError(){
		// The same message is shown for every failure, whether it is an empty table, a missing
		// file, a parse error or a failed write or insert.
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_21)
		.setPositiveButton(R.string.ok, null)            
		.show();
	}

	public void confirmRestore(){
		// Only the positive button starts the restore. Cancel just closes the dialog, so no table
		// is changed.
		new AlertDialog.Builder(this)
		.setTitle(R.string.make_sure)
		.setMessage(R.string.read_info)
		
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


				// Save.this refers to the enclosing activity from inside the anonymous listener.
				Save.this.doRead();
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

}
