package np.ua.awis_mobile.external_devices.mrro;

import android.util.Log;

import com.datecs.fiscalprinter.FPBase;
import com.datecs.fiscalprinter.FiscalPrinterException;
import com.datecs.fiscalprinter.FiscalResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Driver for the Exellio 350 built on FPBase. Each call sends a command code and a text payload
 * through customCommand. Replies are split on commas and read by field position, so a reply with
 * too few fields throws ArrayIndexOutOfBoundsException. getChkInputParams turns on the argument
 * checks, and getAutoCutInputParams turns on truncation.
 */
public class Exellio350 extends FPBase{
  private String defaultOpCode;
  private String defaultOpPass;
  private String defaultTillNumber;

  public Exellio350(InputStream in, OutputStream out)
      throws IOException, FiscalPrinterException, IllegalArgumentException {
    super(in, out, 1251);
    try {
      // INIT switches checking off and auto-cut on, and the next line switches checking back on. A
      // new instance therefore validates input. Swapping these two calls would leave checking off.
      INIT(false, true);
      setChkInputParams(true);
    } catch (IOException e) {
      // close() runs only for IOException before the rethrow. A FiscalPrinterException from INIT
      // passes through without it.
      close();
      throw e;
    }
  }

  @Override
  protected void INIT(boolean expert_mod_chk, boolean autocut_mod_chk)
      throws IOException, FiscalPrinterException, IllegalArgumentException {
    setAutoCutInputParams(autocut_mod_chk);
    setChkInputParams(expert_mod_chk);

    setLanguageIndex(0);

    // Defaults sent by OpenFiscalCheck and OpenReturnCheck as "1,0000,1". WriteArticle also sends
    // defaultOpPass.
    defaultOpCode = "1";
    defaultOpPass = "0000";
    defaultTillNumber = "1";
  }

  protected void CHECK_STATUS_() throws FiscalPrinterException {
  }

  @Override
  protected void CHECK_STATUS() throws FiscalPrinterException {
    // The checks run in a fixed order and the first set bit throws, so the general-error bit in
    // byte 0 wins over the specific bits after it. Byte 3 is never examined. Each exception
    // carries the whole status array.
    if ((mSB[0] & 0x20) > 0) throw new FiscalPrinterException("General error OR of all errors marked with '#'", mSB);
    if ((mSB[0] & 0x4) > 0) throw new FiscalPrinterException("The clock needs setting", mSB);
    if ((mSB[0] & 0x2) > 0) throw new FiscalPrinterException("Code of incoming command is invalid", mSB);
    if ((mSB[0] & 0x1) > 0) throw new FiscalPrinterException("Incoming data has syntax error.", mSB);
    if ((mSB[1] & 0x10) > 0) throw new FiscalPrinterException("RAM failure after switch ON", mSB);
    if ((mSB[1] & 0x4) > 0) throw new FiscalPrinterException("Operational memory was cleared", mSB);
    if ((mSB[1] & 0x2) > 0) throw new FiscalPrinterException("If command cannot be performed in the current fiscal mode", mSB);
    if ((mSB[1] & 0x1) > 0) throw new FiscalPrinterException("If during command some of the fields for the sums overflow", mSB);
    if ((mSB[2] & 0x1) > 0) throw new FiscalPrinterException("No paper", mSB);
    if ((mSB[4] & 0x20) > 0) throw new FiscalPrinterException("OR of all mistakes marked by '*' from bytes 4 and 5", mSB);
    if ((mSB[4] & 0x10) > 0) throw new FiscalPrinterException("Fiscal memory is fully engaged", mSB);
    if ((mSB[4] & 0x1) > 0) throw new FiscalPrinterException("There is an error during entry in the fiscal memory", mSB);
    byte b = mSB[5];
    if ((mSB[5] & 0x4) > 0) throw new FiscalPrinterException("The last record in the fiscal memory is not successful", mSB);
    if ((mSB[5] & 0x1) > 0) throw new FiscalPrinterException("The fiscal memory is in the 'readonly' mode", mSB);
  }
  /**
   * Opens the fiscal receipt. Returns the total receipt number and document global number.
   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
  public FiscalResponse OpenFiscalCheck() throws IOException, FiscalPrinterException,
      IllegalArgumentException {
    String cmd = "";

    cmd += defaultOpCode;
    cmd += ",";
    cmd += defaultOpPass;
    cmd += ",";
    cmd += defaultTillNumber;
    String response = customCommand(0x30, cmd);
    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(2);
    fr.put("RecCnt", line[0]);
    fr.put("GlobRecCnt", line[1]);

    return fr;
  }
  /**
   * Opens the fiscal return receipt. Returns the total receipt number and document global number.
   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
  public FiscalResponse OpenReturnCheck() throws IOException, FiscalPrinterException,
      IllegalArgumentException {
    String cmd = "";

    cmd += defaultOpCode;
    cmd += ",";
    cmd += defaultOpPass;
    cmd += ",";
    cmd += defaultTillNumber;
    String response = customCommand(0x55, cmd);
    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(2);
    fr.put("RecCnt", line[0]);
    fr.put("GlobRecCnt", line[1]);

    return fr;
  }

  /**
   * Closes the fiscal receipt. Returns the total receipt number and document global number.
   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
  public FiscalResponse CloseFiscalCheck() throws IOException, FiscalPrinterException,
      IllegalArgumentException {
    String cmd = "";
    String response = customCommand(0x38, cmd);
    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(2);
    fr.put("RecCnt", line[0]);
    fr.put("GlobRecCnt", line[1]);

    // This is sent only after the close reply is parsed, and its reply is ignored. If it throws,
    // fr is not returned even though the close command already succeeded.
    customCommand(0x7A, "N,");

    return fr;
  }

  /**
   * Opens non-fiscal text receipt.
   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
  public FiscalResponse openNonFiscalReceipt() throws IOException, FiscalPrinterException,
      IllegalArgumentException {
    String cmd = "";
    String response = customCommand(0x26, cmd);
    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(2);
    fr.put("RecCnt", line[0]);
    fr.put("GlobRecCnt", line[1]);

    return fr;
  }
  
  /**
   * Closes non-fiscal text receipt.
   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
  public FiscalResponse closeNonFiscalReceipt() throws IOException, FiscalPrinterException,
      IllegalArgumentException {
    String cmd = "";
    String response = customCommand(0x27, cmd);
    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(2);
    fr.put("RecCnt", line[0]);
    fr.put("GlobRecCnt", line[1]);

    return fr;
  }

  /**
   * Print Bar code.
   * @throws java.io.IOException
   */
  public void printBarCode(String code) throws IOException {
    // The code is appended after "3," unchanged, with no checks.
    String cmd = "3," + code;
    customCommand(0x58, cmd);
  }


  
  /**
   * Prints text in a non-fiscal text receipt.
   *
   * @param text         printing text;
   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
  public FiscalResponse printNonFiscalText(String text) throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (text == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (text.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “The length of the string does not correspond to the required”
      if (text.length() > 42) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
      }

    }

    if (getAutoCutInputParams()) {

      // This is reached with text over 42 characters only when checking is off, because the check
      // above already rejects that length. It keeps the first 28 characters, not 42; a
      // 50-character text prints characters 0 to 27. With both flags off, text is sent as is.
      if (text.length() > 42) {
        String t = "";
        t += text.substring(0, 28);
        text = t;
      }

    }

    customCommand(0x2a, text);
    return new FiscalResponse(0);

  }
  
  /**
   * Prints text in a fiscal text receipt.

   * @param text         printing text;

   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
   public FiscalResponse printFiscalText(String text) throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (text == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (text.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “The length of the string does not correspond to the required”
      if (text.length() > 42) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
      }

    }

    if (getAutoCutInputParams()) {

      // As in printNonFiscalText, this is reachable only with checking off and keeps 28
      // characters.
      if (text.length() > 42) {
        String t = "";
        t += text.substring(0, 28);
        text = t;
      }

    }

    customCommand(0x36, text);
    return new FiscalResponse(0);

  }

  /**
   * Same checks, truncation and command as printNonFiscalText.
   */
  public FiscalResponse PrintNonFiscalText(String prn) throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (prn == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (prn.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “The length of the string does not correspond to the required”
      if (prn.length() > 42) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
      }

    }

    if (getAutoCutInputParams()) {

      if (prn.length() > 42) {
        String t = "";
        t += prn.substring(0, 28);
        prn = t;
      }

    }

    customCommand(0x2a, prn);
    return new FiscalResponse(0);

  }
  
   /**
    * There is no length limit here, unlike PrintNonFiscalText. With checking off, a null prn
    * throws NullPointerException at prn.length().
    */
   public FiscalResponse PrintNonFiscalTextEx(String prn, String font) throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (prn == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (prn.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }
    }

    //Установить нужный шрифт
    String f = customCommand(0x2b, "IF");
    customCommand(0x2b, "F" + font);
    int stringLen;

    //Узнать тип шрифта ККМ (доложен быть равен 0)
    String ff = customCommand(0x2b, "IN");

    // The line length depends on the device's "IN" reply: 46 characters when it is "0", 36
    // otherwise.
    if (ff.equals("0")) stringLen = 46;
    else                stringLen = 36;


    // Example: 100 characters with stringLen 46 give stringsNum 2 and three parts of 46, 46 and 8
    // characters. Each part goes out as its own print command.
    int stringsNum = prn.length() / stringLen;
    //Если текст превышает кол-во симлов в строке, то
    if (stringsNum > 0) {
      //массив для разбитого текста
      String[] strings = new String[stringsNum + 1];
      int arrayElement = 0;

      while (prn.length() > stringLen) {
        strings[arrayElement] = prn.substring(0, stringLen);
        prn = prn.substring(stringLen);
        arrayElement++;
      }

      strings[arrayElement] = prn;

      for (int i = 0; i <= arrayElement; i++) {
        customCommand(0x2a, strings[i]);
      }
    } else customCommand(0x2a, prn);

    //вернуть первоначальный шрифт
    customCommand(0x2b, "F" + f);

    return new FiscalResponse(0);

  }

  /**
   * Will cancel current fiscal receipt.
   * @return FiscalResponse
   * @throws java.io.IOException
   * @throws FiscalPrinterException
   * @throws IllegalArgumentException
   */
  public FiscalResponse CancelReceipt() throws IOException, FiscalPrinterException,
      IllegalArgumentException {
    customCommand(0x39, "");

    return new FiscalResponse(0);
  }


  public FiscalResponse Pay(String paidtype, String amount) throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (paidtype == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (paidtype.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // »Error – “Invalid string from the possible ones”
      String[] s = {"P", "N", "C", "D", "I", "J", "K"};
      boolean found = false;
      for (String a : s) if (a.equals(paidtype)) {
        found = true;
        break;
      }
      if (!found) throw new IllegalArgumentException("Wrong input data. Error number(-10504)");

      // »Error – “ ”string is empty or unallowable symbols
      if (amount == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // »Error – “ ” string is empty or unallowable symbols
      if (amount.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ Invalid sum” -если сумма превышает допустимый предел
      if (toDouble(amount) > 999999999.0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
      }

    }

    // the payment type is preceded by '\t'
    String cmd = "\t";

    cmd += paidtype;
    cmd += amount;

    String response = customCommand(0x35, cmd);

    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(2);
    // The first reply field starts with the one-character paid code and the rest is the amount, so
    // an empty first field throws StringIndexOutOfBoundsException.
    fr.put("PaidCode", line[0].substring(0, 1));
    fr.put("Amount_Out", line[0].substring(1));

    return fr;
  }

  public FiscalResponse ZXReport(String date1, String date2) throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (date1 == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (date1.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

    }

    String cmd = "";

    // The two dates are joined with no separator. date2 is never checked, and a null date2 is
    // appended as the text "null".
    cmd += date1;
    cmd += date2;

    String response = customCommand(0x45, cmd);

    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(6);
    fr.put("Closure", line[0]);
    fr.put("TotA", line[1]);
    fr.put("TotB", line[2]);
    fr.put("TotC", line[3]);
    fr.put("TotD", line[4]);
    fr.put("TotS", line[5]);

    return fr;

  }

  public FiscalResponse InOut(String amount) throws IOException, FiscalPrinterException,
      IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “The length of the string does not correspond to the required”
      if (amount.length() > 9) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
      }

      // » Error – “The string does not correspond to the format”
      // Через функцию notDbl производим проверку вводимого значение. Если введено не числовое значение,
      // то выкидываем ошибку
      if (notDbl(amount)) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10505)");
      }

    }

    if (getAutoCutInputParams()) {

      // Reachable only with checking off, since the check above rejects more than 9 characters.
      // For example, "1234567890" becomes "123456789".
      if (amount.length() > 9) {
        String t = "";
        t += amount.substring(0, 9);
        amount = t;
      }
    }

    String response = customCommand(0x46, amount);
    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(4);
    fr.put("ExitCode", line[0]);
    fr.put("CashSum", line[1]);
    fr.put("ServIn", line[2]);
    fr.put("ServOut", line[3]);

    return fr;

  }

  // Write or Read information from kkm table
  public FiscalResponse Cmd107(String flag, String code) throws IOException, FiscalPrinterException,
      IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (flag == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (flag.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

    }

    String cmd = "";
    // code follows the flag and is not checked, so a null code is sent as the text "null".
    cmd += flag;
    cmd += code;

    String response = customCommand(0x6B, cmd);

    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(9);
    fr.put("ErrorCode", line[0]);
    fr.put("ANSWER_PLU", line[1]);
    fr.put("TaxGr", line[2]);
    fr.put("Group", line[3]);
    fr.put("SPrice", line[4]);
    fr.put("Total", line[5]);
    fr.put("Sold", line[6]);
    fr.put("Available", line[7]);
    fr.put("ItemName", line[8]);

    return fr;
  }
  
  public FiscalResponse ReadArticle(String plu) throws IOException, FiscalPrinterException,
      IllegalArgumentException {

    if (getChkInputParams()) {

      // » Error – “ ”string is empty or unallowable symbols
      if (plu == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (plu.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

    }

    String cmd = "";
    cmd += plu;
    cmd = "R" + cmd;

    String response = customCommand(0x6b, cmd);

    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(9);
    fr.put("ErrorCode", line[0]);

    // An "F" in the first field returns only ErrorCode. Sale relies on this to decide whether the
    // article must be written first.
    if (line[0].equals("F")) return fr;

    fr.put("ANSWER_PLU", line[1]);
    fr.put("TaxGr", line[2]);
    fr.put("Group", line[3]);
    fr.put("SPrice", line[4]);
    fr.put("Total", line[5]);
    fr.put("Sold", line[6]);
    fr.put("Available", line[7]);
    fr.put("ItemName", line[8]);

    return fr;
  }

  public void clearBuffer() throws IOException {
    String response = customCommand(0x4A, "W");
    // Logs at error level on every call, whatever the reply.
    Log.e("clearBuffer", "result:" + response);
  }

  public void setFont(boolean isBig) throws IOException {
    String cmd = "";
    // isBig selects "F2", otherwise "F1". PrintNonFiscalTextEx also changes the font and tries to
    // restore it.
    if (isBig) cmd = "F2";
    else cmd = "F1";
    customCommand(0x2B, cmd);
  }

  public FiscalResponse WriteArticle(String group, String plu, String taxgroup, String price, String name)
      throws IOException, FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {

      /* GROUP START */

      if (group == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ”string is empty or unallowable symbols
      if (group.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }
      // » Error – "Invalid string length"
      if (group.length() > 1) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
      }
      // » Error – "Invalid string from the possible ones"
      String[] s = {"А", "Б", "В", "Г", "Д"};
      boolean found = false;
      for (String a : s) if (a.equals(group)) {
        found = true;
        break;
      }
      if (!found) throw new IllegalArgumentException("Wrong input data. Error number(-10504)");

      /* GROUP END */

      /* PLU START */

      // » Error – “ ”string is empty or unallowable symbols
      if (plu == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      if (plu.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }
      /* PLU END */

      /* TAXGROUP START */
      // » Error – “ ”string is empty or unallowable symbols
      if (taxgroup == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (taxgroup.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // toInt is called twice. The accepted tax group range is 1 to 99 inclusive.
      if (toInt(taxgroup) > 99) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
      }

      if (toInt(taxgroup) < 1) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10512)");
      }

      /* TAXGROUP END */

      /* PRICE START */

      // » Error – “ ”string is empty or unallowable symbols
      if (price == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (price.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ Invalid sum” -если сумма превышает допустимый предел
      if (toDouble(price) > 999999.99) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
      }
      /* PRICE END */

      /* NAME START */

      // » Error – “ ”string is empty or unallowable symbols
      if (name == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      if (name.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      if (name.length() > 36) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
      }

      /* NAME END */

    }

    String group_ = group;
    if (getAutoCutInputParams()) {
      // Reachable only with checking off; the group is cut to its first character.
      if (group.length() > 1) {
        group_ = "";
        group_ += group.substring(0, 1);
      }

    }

    // Payload layout is "P" + group + plu + "," + tax + "," + price + "," + password + "," + name,
    // for example "PА123,1,10.00,0000,Bread".
    String cmd = "";

    cmd += ("P" + group_);
    cmd += plu;
    cmd += ",";
    cmd += taxgroup;
    cmd += ",";
    cmd += price;
    cmd += ",";
    cmd += defaultOpPass;
    cmd += ",";

    // The width is 36, or 24 when the "IN" reply is not "0". Checking caps the name at 36, so at
    // width 24 it splits into at most two parts.
    int maxStrWidth = 36;

    String f = customCommand(0x2b, "IN");
    if (!f.equals("0")) {
      maxStrWidth = 24;
    }
    if (name.length() > maxStrWidth) {
      //Разбить строку на части (услови что их > 1)
      String[] Lines = splitlen(name, maxStrWidth);
      // A tab goes between the parts but not after the last one. A 30-character name at width 24
      // becomes 24 characters, a tab, then 6 characters.
      for (int i = 0; i < Lines.length - 1; i++) {
        Lines[i] += "\t";
      }
      for (int i = 0; i < Lines.length; i++) {
        cmd += Lines[i];
      }
    } else cmd += name;

    String response = customCommand(0x6b, cmd);

    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(1);
    fr.put("ErrorCode", line[0]);

    return fr;
  }

  /**
   * Splits into ceil(length / len) pieces, and only the last piece may be shorter. "abcdefg" with
   * len 3 gives "abc", "def" and "g". An empty source gives an empty array. len must be positive.
   */
  public static String[] splitlen(String source, int len) {
    int parts = (int) Math.ceil((double) source.length() / (double) len);
    String[] strings = new String[parts];
    for (int i = 0; i < parts; i++) {
      int end = (i + 1) * len > source.length() ? source.length() : (i + 1) * len;
      strings[i] = source.substring(i * len, end);
    }

    return strings;
  }

  /**
   * Returns a string one character longer with append at insert_position, which must be from 0 to
   * the length. ("abc", 'X', 1) gives "aXbc".
   */
  private static String insertChar(String mystring, char append, int insert_position) {
    char[] a = mystring.toCharArray();
    char[] b = new char[mystring.length() + 1];

    for (int i = 0; i < mystring.length(); i++) {
      if (i < insert_position) b[i] = a[i];
      else b[i + 1] = a[i];
    }

    b[insert_position] = append;

    return new String(b);
  }

  public FiscalResponse RegistrItemEx(String plu, String amount, String price, String discount_or_markup)
      throws IOException, FiscalPrinterException, IllegalArgumentException {

    if (getChkInputParams()) {
      // » Error – “ string is empty or unallowable symbols”
      if (plu == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ”string is empty or unallowable symbols
      if (plu.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ””string is empty or unallowable symbols
      if (amount == null) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “ ” string is empty or unallowable symbols
      if (amount.length() == 0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
      }

      // » Error – “The amount of products is greater than”
      if (toDouble(amount) > 99999999.0) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
      }

      // » Error – “The amount of products is less than”
      if (toDouble(amount) < 0.001) {
        throw new IllegalArgumentException("Wrong input data. Error number(-10509)");
      }

      if (discount_or_markup != null) { //если не null

        // » Error – “ Invalid sum” -если процент меньше допустимого предела
        if (toDouble(discount_or_markup) < -99) {
          throw new IllegalArgumentException("Wrong input data. Error number(-10507)");
        }

        // » Error – “ Invalid sum” -если процент больше допустимого предела
        if (toDouble(discount_or_markup) > 99) {
          throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
        }
      }
    }

    String cmd = "";
    cmd += plu;

    cmd += ("#");
    cmd += price;

    //если задана скидка или наценка:
    if (discount_or_markup != null) { //если не null
      cmd += ",";
      cmd += discount_or_markup;
    }
    customCommand(0x3A, cmd);
    return new FiscalResponse(0);

  }


	/* Combine function */

  public FiscalResponse Sale(String plu, String name_group, String tax_group, String price, String name_art,
                             String amount, String discount_or_markup) throws IOException, FiscalPrinterException,
      IllegalArgumentException {
    // The article is written only when the read reports "F", and it must be written before
    // registering so the PLU exists on the device.
    FiscalResponse fr = this.ReadArticle(plu);

    if (fr.get("ErrorCode").equals("F")) this.WriteArticle(name_group, plu, tax_group, price, name_art);

    return this.RegistrItemEx(plu, amount, price, discount_or_markup);
  }

  public FiscalResponse ReadXML(String type, String cmd) throws IOException, FiscalPrinterException,
      IllegalArgumentException {

    String response = "";
    FiscalResponse fr = new FiscalResponse(1);
    // The first request sends "K," + type + cmd. Each further "X" request appends field 1 of its
    // reply until a reply starts with "F". An "F" on the first reply returns without a "Result"
    // entry.
    response = customCommand(0x7e, "K," + type + cmd);
    String[] line = split(response, new String[]{","});

    if (line[0].equals("F")) return fr;

    String xml = "";
    xml += line[1];
    while (true) {
      response = customCommand(0x7e, "X");
      line = split(response, new String[]{","});
      if (line[0].equals("F")) break;
      xml += line[1];
    }

    fr.put("Result", xml);
    return fr;

  }
  
  public String[] splitstr(String cmd, String[] delimetr) throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    return split(cmd, delimetr);

  }

  public String getLastDI() throws IOException,
      FiscalPrinterException, IllegalArgumentException {
    String response = customCommand(0x7A, "");
    Log.e("OutpS", "OutpS:" + response);

    String[] line = split(response, new String[]{","});

    FiscalResponse fr = new FiscalResponse(9);
    // The value is the fifth comma-separated field of the reply.
    fr.put("LastDI", line[4]);

    return line[4];
  }

  public String getLastCheckNum() throws IOException,
      FiscalPrinterException, IllegalArgumentException {
    String response = customCommand(0x71, "");
    Log.e("OutpS", "OutpS:" + response);

    String[] line = split(response, new String[]{","});

    return line[0];
  }

  /**
   * Two requests are made. A reply of "1" gives the seventh field when split on commas and spaces.
   * A reply of "#" gives the eighth field when split on commas only, and that value replaces the
   * first unless either request failed with status bit 0x1 or 0x2 of byte 0. Other status errors
   * are rethrown.
   */
  public String getSerialNumber() throws IOException,
      FiscalPrinterException, IllegalArgumentException {

    FiscalResponse fr = new FiscalResponse(7);
    String response = "";
    boolean isPrinterError = false;

    try {
      response = customCommand(0x5A, "1");
    } catch (FiscalPrinterException e) {
      byte[] b = e.getStatusBytes();
      if (((b[0] & 0x2) > 0) || ((b[0] & 0x1) > 0)) isPrinterError = true;
      else throw e;
    } catch (IOException e) {
      // An IOException leaves response as it was, empty on the first request. Splitting it then
      // finds too few fields, so sn stays empty.
      isPrinterError = false;
    }

    String sn = "";
    String[] line = split(response, new String[]{",", " "});
    if (line != null && line.length > 6) {
      sn = line[6];
    }

    try {
      response = customCommand(0x5A, "#");
    } catch (FiscalPrinterException e) {
      byte[] b = e.getStatusBytes();
      if (((b[0] & 0x2) > 0) || ((b[0] & 0x1) > 0)) isPrinterError = true;
      else throw e;
    } catch (IOException e) {
      // keep the state of the first request
    }

    // If the "#" request hit an IOException, response still holds the first reply. It is split
    // here on commas only, and a short reply sets sn to "".
    if (!isPrinterError) {
      line = split(response, new String[]{","});
      if (line != null && line.length > 7) {
        sn = line[7];
      } else {
        sn = "";
      }
    }
    return sn;
  }


  /**
   * These four methods always return null, so callers must not read a response from them.
   */
  public FiscalResponse printZeroCheck() throws IOException, IllegalArgumentException {
    customCommand(0x47, "");
    return null;
  }

  public FiscalResponse setDateTime(String date) throws IOException, IllegalArgumentException {
    // The date string is sent unchecked.
    customCommand(0x3D, date);
    return null;
  }

  public FiscalResponse getDateTime() throws IOException, IllegalArgumentException {
    customCommand(0x3E, "");
    return null;
  }

  public FiscalResponse printCopy() throws IOException, IllegalArgumentException {
    customCommand(0x6D, "");
    return null;
  }


}
