/*
 * Shows the result of a check whose JSON text arrives in the launching Intent. When the
 * "initiator" extra is "ifns", the JSON is treated as a fiscal receipt; otherwise it is treated as
 * a product marking-code record. onCreate sets up the buttons and switch, puts the raw JSON into
 * resultView, and then either builds the receipt HTML inline or posts displayProductInfo to the UI
 * thread, which parses the JSON again from resultView. Both paths set a verdict banner in
 * statusView and leave HTML in htmlText, while jsonText keeps the raw JSON. onCheckedChanged flips
 * resultView between those two texts, and onClick shares or emails whatever resultView currently
 * shows, or closes the screen.
 */
package com.soldatro.scanmark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and switch listener, so onClick dispatches on the view id and
 * onCheckedChanged serves the single switch it is attached to.
 */
public class InfoCRPT extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * resultView first holds the raw JSON and is later replaced by rendered HTML, so any code that
     * parses its text must run before that replacement.
     */
    public TextView statusView, resultView;
    public ImageButton shareButton, cameraButton, emailButton;
    /**
     * The switch may be missing from the layout; onCreate attaches the listener only when
     * findViewById finds it.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch jsonSwitch;
    /**
     * htmlText holds the last built HTML and jsonText the raw JSON from the Intent. Both start
     * empty, so the switch handler and the error messages never see null even when parsing stops
     * early.
     */
    public String htmlText = "", jsonText = "";


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_crpt);
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String json;
        statusView = findViewById(R.id.CRPTStatus);
        resultView = findViewById(R.id.CRPTResult);

        shareButton = findViewById(R.id.sharebtn);
        cameraButton = findViewById(R.id.cambutton);
        emailButton = findViewById(R.id.emailbutton);

        // Every button routes to onClick, which tells them apart by view id.
        shareButton.setOnClickListener(this);
        shareButton.setEnabled(true);
        cameraButton.setOnClickListener(this);
        cameraButton.setEnabled(true);
        emailButton.setOnClickListener(this);
        emailButton.setEnabled(true);

        jsonSwitch = findViewById(R.id.switchJSON);

        if (jsonSwitch != null) {
            jsonSwitch.setOnCheckedChangeListener(this);
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The raw JSON is shown first. It is the fallback display whenever parsing stops
            // early, and it is also the text that the receipt parser and displayProductInfo read
            // back from resultView.
            resultView.setText((json = extras.get("json").toString()));
            // jsonText keeps an untouched copy, because resultView's text is overwritten by HTML
            // or by an error message later.
            jsonText = json;
            // Only the exact value "ifns" selects the receipt path. Every other value goes to the
            // marking-code check, which a separate thread hands to the UI thread.
            if (extras.get("initiator").toString().equals("ifns")) {
                // Every receipt field starts empty, so a missing key simply drops its line from
                // the HTML. operationType starts with the generic label, so it survives a missing
                // or unknown type code.
                String ticket = "";
                StringBuilder newItems = new StringBuilder();
                String operationType = "ТОВАРЫ/УСЛУГИ";
                String operationDate = "";
                String totalPrice = "";
                String kktRegId = "";
                String fiscalDriveNumber = "";
                String fiscalDocumentNumber = "";
                String fiscalSign = "";
                String items;
                String retailPlace = "";
                String retailAddress = "";
                String user = "";
                String userInn = "";
                String operator = "";
                String operatorInn = "";
                try {

                    // Parses the text just placed in resultView, so this must run before
                    // resultView is overwritten.
                    JSONObject CRPTObject = new JSONObject(resultView.getText().toString());

                    // A missing or non-numeric status is caught and leaves 0, which fails the
                    // check below.
                    int last_status = 0;
                    try {
                        last_status = CRPTObject.getInt("status");
                    } catch (JSONException e) {
                    }
                    // Only status 2 continues. Any other value returns with statusView untouched,
                    // the raw JSON still shown and htmlText still empty.
                    if (last_status != 2) {
                        return;
                    }

                    // The positive banner is set before the ticket is unpacked, so each later
                    // early return keeps this banner while resultView still shows the raw JSON.
                    statusView.setText("Результат проверки\n ПОЛОЖИТЕЛЬНЫЙ \n Чек найден в системе\n");
                    statusView.setBackgroundColor(getColor(R.color.colorPrimary));

                    try {
                        ticket = CRPTObject.getString("ticket");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ticket = "";
                    }
                    // A missing ticket key is not an error message case; the method just stops
                    // with the raw JSON visible.
                    if (ticket.isEmpty()) return;

                    // ticket -> document -> receipt are nested JSON strings
                    try {
                        // Each nesting level has its own outer catch. A string that does not parse
                        // as JSON reports the level by name, while a missing key only returns
                        // silently.
                        CRPTObject = new JSONObject(ticket);
                        try {
                            ticket = CRPTObject.getString("document");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ticket = "";
                        }
                        if (ticket.isEmpty()) return;
                        try {
                            CRPTObject = new JSONObject(ticket);
                            try {
                                ticket = CRPTObject.getString("receipt");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ticket = "";
                            }
                            if (ticket.isEmpty()) return;
                            try {
                                // Every receipt field below is optional and is read in its own
                                // try, so one missing key never blocks the rest.
                                JSONObject CRPTData = new JSONObject(ticket);
                                try {
                                    user = CRPTData.getString("user");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    user = "";
                                }
                                try {
                                    userInn = CRPTData.getString("userInn");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    userInn = "";
                                }
                                try {
                                    retailAddress = CRPTData.getString("retailPlaceAddress");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    retailAddress = "";
                                }
                                try {
                                    retailPlace = CRPTData.getString("retailPlace");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    retailPlace = "";
                                }
                                try {
                                    operator = CRPTData.getString("operator");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    operator = "";
                                }
                                try {
                                    operatorInn = CRPTData.getString("operatorInn");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    operatorInn = "";
                                }
                                try {
                                    kktRegId = CRPTData.getString("kktRegId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    kktRegId = "";
                                }
                                try {
                                    // dateTime is read as seconds and scaled to the milliseconds
                                    // SimpleDateFormat expects, for example 60 becomes 60000. The
                                    // date is formatted in the device's default locale and time
                                    // zone.
                                    long dt = CRPTData.getLong("dateTime") * 1000L;
                                    operationDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(dt);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    operationDate = "";
                                }
                                try {
                                    fiscalDriveNumber = CRPTData.getString("fiscalDriveNumber");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    fiscalDriveNumber = "";
                                }
                                try {
                                    fiscalDocumentNumber = CRPTData.getString("fiscalDocumentNumber");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    fiscalDocumentNumber = "";
                                }
                                try {
                                    fiscalSign = CRPTData.getString("fiscalSign");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    fiscalSign = "";
                                }
                                try {
                                    totalPrice = CRPTData.getString("totalSum");
                                    // insert a decimal comma before the last two digits
                                    if (totalPrice.length() > 2)
                                        totalPrice = new StringBuilder(totalPrice).insert(totalPrice.length() - 2, ",").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    totalPrice = "";
                                }

                                // Type codes 1 to 4 map to sale, purchase and their two returns.
                                // Any other value gets the generic label, and a missing key leaves
                                // the initial generic label in place.
                                try {
                                    switch (CRPTData.getString("operationType")) {
                                        case "1":
                                            operationType = "ПРОДАЖА";
                                            break;
                                        case "2":
                                            operationType = "ПОКУПКА";
                                            break;
                                        case "3":
                                            operationType = "ВОЗВРАТ ПРОДАЖИ";
                                            break;
                                        case "4":
                                            operationType = "ВОЗВРАТ ПОКУПКИ";
                                            break;
                                        default:
                                            operationType = "ТОВАРЫ/УСЛУГИ";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    items = CRPTData.getString("items");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    items = "";
                                }


                                // An empty or missing items value returns before any HTML is
                                // built, so the positive banner stays over the raw JSON.
                                if (items.isEmpty()) return;

                                JSONObject itemtemp;
                                String price;
                                String sum;
                                String name;
                                String quantity;

                                try {
                                    JSONArray jsonarr = new JSONArray(items);
                                    // A single item that lacks name, quantity, price or sum throws;
                                    // the items error line is shown instead of the receipt. Price
                                    // and sum get the same comma insertion as the total, for
                                    // example "5000" becomes "50,00".
                                    for (int i = 0; i < jsonarr.length(); i++) {
                                        // getJSONObject throws if an array element is not an
                                        // object, which sends control to the items error below.
                                        itemtemp = jsonarr.getJSONObject(i);


                                        name = itemtemp.getString("name");
                                        quantity = itemtemp.getString("quantity");

                                        price = itemtemp.getString("price");
                                        if (price.length() > 2)
                                            price = new StringBuilder(price).insert(price.length() - 2, ",").toString();

                                        sum = itemtemp.getString("sum");
                                        if (sum.length() > 2)
                                            sum = new StringBuilder(sum).insert(sum.length() - 2, ",").toString();


                                        // Builds one block per item. For example, name "Milk",
                                        // quantity "2", price "150" and sum "300" render as Milk,
                                        // then a new line "2 x 1,50 = 3,00" with the sum in bold.
                                        newItems.append(name).append("<br>").append(quantity).append(" x ").append(price)
                                                .append(" = <b>").append(sum).append("</b><br>");
                                    }
                                } catch (JSONException e) {
                                    // Each catch from here outward names the part that failed,
                                    // then appends the raw JSON so the user still sees the data.
                                    // Returning leaves htmlText empty.
                                    resultView.setText("Ошибка в параметре items\n" + jsonText);
                                    e.printStackTrace();
                                    return;
                                }
                            } catch (JSONException e) {
                                resultView.setText("Ошибка в параметре receipt\n" + jsonText);
                                e.printStackTrace();
                                return;
                            }
                        } catch (JSONException e) {
                            resultView.setText("Ошибка в параметре document\n" + jsonText);
                            e.printStackTrace();
                            return;
                        }
                    } catch (JSONException e) {
                        resultView.setText("Ошибка в параметре ticket\n" + jsonText);
                        e.printStackTrace();
                        return;
                    }

                } catch (JSONException e) {
                    // Reached only when the whole json extra is not a JSON object, because the
                    // status read inside is guarded by its own try.
                    resultView.setText("Ошибка в запросе\n" + jsonText);
                    e.printStackTrace();
                    return;
                }

                // The seller name is printed even when empty, so the seller header always appears
                // once parsing succeeds.
                htmlText = "<br><b><big>ПРОДАВЕЦ:</big></b><br>" + user;

                // With an INN the line break follows the INN; without one a bare break ends the
                // seller line, so the next field starts on a new line either way.
                if (!userInn.isEmpty())
                    htmlText += ", ИНН: " + userInn + "<br>";
                else htmlText += "<br>";

                if (!retailAddress.isEmpty())
                    htmlText += retailAddress + "<br>";


                if (!retailPlace.isEmpty())
                    htmlText += retailPlace + "<br>";

                // The cashier line carries no break of its own; the double break appended after it
                // ends that line and leaves one blank line before the operation line.
                if (!operator.isEmpty())
                    htmlText += "Кассир: " + operator;

                if (!operatorInn.isEmpty())
                    htmlText += ", ИНН: " + operatorInn;

                htmlText += "<br><br>";


                // operationDate can be empty, leaving the operation label followed by a bare "от".
                htmlText += "<b>" + operationType + "</b>   от  " + operationDate +
                        "<br><sup>________________________________________</sup><br>";


                // Appending the StringBuilder to a String concatenation uses its current contents,
                // which by now hold every item.
                htmlText += newItems;
                htmlText += "<sup>________________________________________</sup><br>";

                if (!totalPrice.isEmpty())
                    htmlText += "<b><big><font>ИТОГ: " + totalPrice + "</font></big></b><br>";

                // The register section header appears only with a registration id. The drive,
                // document and sign lines below still print without that header when only they are
                // present.
                if (!kktRegId.isEmpty())
                    htmlText += "<br><b>ККТ:</b><br>РН: " + kktRegId + "<br>";

                if (!fiscalDriveNumber.isEmpty())
                    htmlText += "ФН: " + fiscalDriveNumber + "<br>";

                if (!fiscalDocumentNumber.isEmpty())
                    htmlText += "ФД: " + fiscalDocumentNumber + "<br>";

                if (!fiscalSign.isEmpty())
                    htmlText += "ФП: " + fiscalSign + "<br>";


                // COMPACT mode renders the b, big, sup and br tags as styled text. This replaces
                // the raw JSON in resultView and is what the switch restores later.
                resultView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));


            } else
                // проверяется код маркировки
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The thread only posts displayProductInfo back to the UI thread,
                                // so every view access happens there, after onCreate has already
                                // returned.
                                runOnUiThread(InfoCRPT.this::displayProductInfo);
                            }
                        }
                ).start();
        }
    }


    @SuppressLint("SetTextI18n")
    public final void displayProductInfo() {

        try {

            JSONObject CRPTObject = new JSONObject(resultView.getText().toString());
            // The default of "false" means that a missing checkResult gives the negative banner.
            String checkResult = "false";
            try {
                checkResult = CRPTObject.getString("checkResult");
            } catch (JSONException e) {

            }

            // Only the exact string "true" counts as positive; any other value, including "TRUE",
            // is negative.
            if (checkResult.equals("true")) {
                statusView.setText("Результат проверки\n ПОЛОЖИТЕЛЬНЫЙ \n Товар может быть в продаже");
                statusView.setBackgroundColor(getColor(R.color.colorPrimary));
            } else {
                statusView.setText("Результат проверки\n ОТРИЦАТЕЛЬНЫЙ\n Товар не может быть в продаже");
                statusView.setBackgroundColor(getColor(R.color.Error));
            }

            String status;
            try {
                // status can override the banner set above, so its checks must come after the
                // checkResult branch.
                status = CRPTObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                status = "";
            }


            if (status.equals("item_sold_receipt")) {
                long dt;

                // The status text is replaced first, so when operationDate is missing the banner
                // stays as checkResult left it, and the "wrong" check below cannot match this
                // value.
                status = "продан (выбыл)";


                try {
                    // operationDate is used directly as milliseconds, unlike the receipt's
                    // dateTime, which is scaled from seconds.
                    dt = CRPTObject.getLong("operationDate");
                    status = "продан (выбыл) " + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(dt);
                    statusView.setText("ТОВАР НЕ МОЖЕТ БЫТЬ В ПРОДАЖЕ\nОн " + status + "\n");
                    statusView.setBackgroundColor(getColor(R.color.Error));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This runs after the sold check and overwrites the banner for the disaggregated case.
            if (status.equals("wrong")) {
                statusView.setText("ТОВАР НЕ МОЖЕТ БЫТЬ В ПРОДАЖЕ\nОн дизагрегирован\n");
                statusView.setBackgroundColor(getColor(R.color.Error));
            }

            // category, packingName and innerUnitCount are initialised because they are read on
            // paths that may not assign them. category is read after its catch, and innerUnitCount
            // is not set in the branch without category data.
            String productName, brand, category = "", categoryName, producerInn, cost, producerName, producedDate, emissionDate,
                    expireDate, packingName = "", innerUnitCount = "", country, statusName, cis, sgtin,
                    gtin, tnvd, packageType, emissionType, packType;
            String RLS, packaging, form, dose;


            try {
                productName = CRPTObject.getString("productName");
            } catch (JSONException e) {
                productName = "";
                e.printStackTrace();
            }


            try {
                brand = CRPTObject.getString("brand");
            } catch (JSONException e) {
                brand = "";
                e.printStackTrace();
            }


            try {
                // getInt yields a whole number, so the "#.##" pattern adds no fraction digits and
                // no grouping; for example 12000 prints as "12000".
                cost = new DecimalFormat("#.##").format(CRPTObject.getInt("cost")).toString();
            } catch (JSONException e) {
                cost = "";
                e.printStackTrace();
            }


            try {
                producerName = CRPTObject.getString("producerName");
            } catch (JSONException e) {
                producerName = "";
                e.printStackTrace();
            }


            try {
                // The top-level production date is a fallback; a producedDate inside the category
                // object replaces it below.
                long dt = CRPTObject.getLong("producedDate");
                producedDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(dt);
            } catch (JSONException e) {
                producedDate = "";
                e.printStackTrace();
            }

            try {
                category = CRPTObject.getString("category");
                // Known category codes map to localized names from string resources. An unknown
                // code is shown as it is, and a missing key leaves both category and categoryName
                // empty.
                switch (category) {
                    case "lp":
                        categoryName = getString(R.string.lprus);
                        break;
                    case "shoes":
                        categoryName = getString(R.string.shoesrus);
                        break;
                    case "tobacco":
                        categoryName = getString(R.string.tobaccorus);
                        break;
                    case "nabeer":
                        categoryName = getString(R.string.nabeerrus);
                        break;
                    case "perfumery":
                        categoryName = getString(R.string.perfumeryrus);
                        break;
                    case "tires":
                        categoryName = getString(R.string.tiresrus);
                        break;
                    case "electronics":
                        categoryName = getString(R.string.electronicsrus);
                        break;
                    case "milk":
                        categoryName = getString(R.string.milkrus);
                        break;
                    case "bicycle":
                        categoryName = getString(R.string.bicyclerus);
                        break;
                    case "wheelchairs":
                        categoryName = getString(R.string.wheelchairsrus);
                        break;
                    case "otp":
                        categoryName = getString(R.string.otprus);
                        break;
                    case "water":
                        categoryName = getString(R.string.waterrus);
                        break;
                    case "furs":
                        categoryName = getString(R.string.fursrus);
                        break;
                    case "beer":
                        categoryName = getString(R.string.beerrus);
                        break;
                    case "ncp":
                        categoryName = getString(R.string.ncprus);
                        break;
                    case "bio":
                        categoryName = getString(R.string.biorus);
                        break;
                    case "antiseptic":
                        categoryName = getString(R.string.antisepticrus);
                        break;
                    case "softdrinks":
                        categoryName = getString(R.string.softdrinksrus);
                        break;
                    case "drugs":
                        categoryName = getString(R.string.drugsrus);
                        break;
                    default:
                        categoryName = category;
                        break;
                }
            } catch (JSONException e) {
                categoryName = "";
                e.printStackTrace();
            }

            // category-specific details live under "<category>Data"
            String Data = category + "Data";

            JSONObject CRPTData;

            try {
                // For example, category "milk" looks up "milkData". With no category the key
                // becomes "Data", which normally fails and takes the else branch.
                CRPTData = CRPTObject.getJSONObject(Data);
            } catch (JSONException e) {
                CRPTData = null;
                e.printStackTrace();
            }

            // Values inside the category object take precedence. producerName, brand and
            // producedDate keep their top-level values only when the nested key is missing,
            // because those catches do not reset them.
            if (CRPTData != null) {
                try {
                    producerName = CRPTData.getString("producerName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // producerInn from this object may be replaced again by productProperty below.
                    producerInn = CRPTData.getString("producerInn");
                } catch (JSONException e) {
                    producerInn = "";
                    e.printStackTrace();
                }

                try {
                    packingName = CRPTData.getString("packingName");

                } catch (JSONException e) {
                    e.printStackTrace();
                    packingName = "";
                }

                try {
                    brand = CRPTData.getString("brand");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    long dt = CRPTData.getLong("emissionDate");
                    emissionDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(dt);
                } catch (JSONException e) {
                    emissionDate = "";
                    e.printStackTrace();
                }

                try {
                    long dt = CRPTData.getLong("producedDate");
                    producedDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(dt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    long dt = CRPTData.getLong("expireDate");

                    expireDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(dt);
                } catch (JSONException e) {
                    expireDate = "";
                    e.printStackTrace();
                }

                try {
                    innerUnitCount = CRPTData.getString("innerUnitCount");
                } catch (JSONException e) {
                    innerUnitCount = "";
                    e.printStackTrace();
                }

                try {
                    tnvd = CRPTData.getString("tnvd");
                } catch (JSONException e) {
                    tnvd = "";
                    e.printStackTrace();
                }


                try {
                    packageType = CRPTData.getString("packageType");
                    // Only "pack" and "block" are translated; any other package type is shown as
                    // sent.
                    switch (packageType) {
                        case "pack":
                            packageType = "Пачка";
                            break;
                        case "block":
                            packageType = "Блок";
                            break;
                    }
                } catch (JSONException e) {
                    packageType = "";
                    e.printStackTrace();
                }

                try {
                    statusName = CRPTData.getString("status");
                    // Known status codes get Russian labels, with two pairs sharing a label. An
                    // unknown code is shown as sent, and a missing key blanks the field.
                    switch (statusName) {
                        case "EMITTED":
                            statusName = "Эмитирован. Выпущен";
                            break;
                        case "APPLIED":
                            statusName = "Эмитирован. Получен";
                            break;
                        case "APPLIED_PAID":
                            statusName = "Нанесен. Оплачен";
                            break;
                        case "APPLIED_NOT_PAID":
                            statusName = "Нанесён, не оплачен";
                            break;
                        case "INTRODUCED":
                            statusName = "В ОБОРОТЕ";
                            break;
                        case "WITHDRAWN":
                        case "RETIRED":
                            statusName = "ВЫБЫЛ";
                            break;
                        case "WRITTEN_OFF":
                            statusName = "СПИСАН";
                            break;
                        case "DISAGGREGATED":
                        case "DISAGGREGATION":
                            statusName = "Расформирован";
                            break;
                    }
                } catch (JSONException e) {
                    statusName = "";
                    e.printStackTrace();
                }

                try {
                    country = CRPTData.getString("country");
                } catch (JSONException e) {
                    country = "";
                    e.printStackTrace();
                }

                try {
                    cis = CRPTData.getString("cis");
                } catch (JSONException e) {
                    cis = "";
                    e.printStackTrace();
                }


                try {
                    gtin = CRPTData.getString("gtin");
                } catch (JSONException e) {
                    gtin = "";
                    e.printStackTrace();
                }


                try {
                    sgtin = CRPTData.getString("sgtin");
                } catch (JSONException e) {
                    sgtin = "";
                    e.printStackTrace();
                }

                JSONObject foivData;

                try {
                    // Without a "foiv" object the four fields read from it are blanked in the else
                    // branch, so later emptiness checks are always defined.
                    foivData = CRPTData.getJSONObject("foiv");
                } catch (JSONException e) {
                    foivData = null;
                    e.printStackTrace();
                }

                if (foivData != null) {
                    try {
                        RLS = foivData.getString("prodFormNormName");
                    } catch (JSONException e) {
                        RLS = "";
                        e.printStackTrace();
                    }

                    try {
                        packaging = foivData.getString("prodPack1Size");
                    } catch (JSONException e) {
                        packaging = "";
                        e.printStackTrace();
                    }

                    try {
                        form = foivData.getString("prodDNormName");
                    } catch (JSONException e) {
                        form = "";
                        e.printStackTrace();
                    }

                    try {
                        // Labels follow the keys: prodFormNormName prints as the release form,
                        // prodPack1Name as the first packaging line, prodPack1Size as the count
                        // per package and prodDNormName as the dose.
                        dose = foivData.getString("prodPack1Name");
                    } catch (JSONException e) {
                        dose = "";
                        e.printStackTrace();
                    }
                } else {
                    RLS = "";
                    packaging = "";
                    form = "";
                    dose = "";
                }

                JSONObject productProperty;

                try {
                    // Without productProperty, emissionType and packType are blanked, and
                    // producerInn keeps whatever the category object gave.
                    productProperty = CRPTData.getJSONObject("productProperty");
                } catch (JSONException e) {
                    productProperty = null;
                    e.printStackTrace();
                }

                if (productProperty != null) {
                    try {
                        emissionType = productProperty.getString("emissionType");
                    } catch (JSONException e) {
                        emissionType = "";
                        e.printStackTrace();
                    }

                    try {
                        packType = productProperty.getString("packType");
                    } catch (JSONException e) {
                        packType = "";
                        e.printStackTrace();
                    }

                    try {
                        // When present, the producer INN from productProperty overrides the one
                        // read from the category object.
                        producerInn = productProperty.getString("producerInn");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    emissionType = "";
                    packType = "";
                }

                JSONObject codeData;

                try {
                    // codeData's cis, gtin and sgtin override those read directly from the
                    // category object, but only for keys it actually contains.
                    codeData = CRPTData.getJSONObject("codeData");
                } catch (JSONException e) {
                    codeData = null;
                    e.printStackTrace();
                }

                if (codeData != null) {

                    try {
                        cis = codeData.getString("cis");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        gtin = codeData.getString("gtin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        sgtin = codeData.getString("sgtin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Without a category object, producerName keeps its top-level value and every
                // category-specific field is blanked, so the builder below can test each one for
                // emptiness; innerUnitCount keeps its initial empty value.
                try {
                    producerName = CRPTObject.getString("producerName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                producerInn = "";
                expireDate = "";
                tnvd = "";
                statusName = "";
                RLS = "";
                packaging = "";
                form = "";
                dose = "";
                cis = "";
                gtin = "";
                sgtin = "";
                emissionType = "";
                packageType = "";
                emissionDate = "";
                country = "";
                packingName = "";
                packType = "";
            }

            // Reset before building, so the HTML of an earlier call never carries over. Fields
            // appear in a fixed order, and each appears only when non-empty.
            htmlText = "";

            if (!productName.equals(""))
                htmlText += "<b>Наименование: </b>" + productName + "<br>";

            if (!brand.equals(""))
                htmlText += "<b>Товарный знак: </b>" + brand + "<br>";

            // Emptiness is tested on the raw category code, but the localized categoryName is what
            // gets printed.
            if (!category.equals(""))
                htmlText += "<b>Товарная группа: </b>" + categoryName + "<br>";

            if (!producerName.equals("")) {
                htmlText += "<b>Производитель: </b>" + producerName;
                if (!producerInn.equals("")) {
                    htmlText += ", ИНН: " + producerInn + "<br>";
                } else {
                    htmlText += "<br>";
                }
            }

            // A separator line precedes the foiv block, but only when the release form is present.
            if (!RLS.equals("")) {
                htmlText += "----------------------------<br>";
                htmlText += "<b>Форма выпуска: </b>" + RLS + "<br>";
            }

            if (!dose.equals("")) {
                htmlText += "<b>Упаковка: </b>" + dose + "<br>";
            }


            if (!packaging.equals("")) {
                htmlText += "<b>Количество в упаковке: </b>" + packaging + "<br>";
            }

            if (!form.equals("")) {
                htmlText += "<b>Доза: </b>" + form + "<br>";
            }

            if (!packingName.equals("")) {
                htmlText += "<b>Упаковщик: </b>" + packingName + "<br>";
            }

            if (!emissionDate.equals("")) {
                htmlText += "<b>Дата эмиссии: </b>" + emissionDate + "<br>";
            }

            if (!producedDate.equals("")) {
                htmlText += "<b>Дата производства: </b>" + producedDate + "<br>";
            }

            if (!expireDate.equals("")) {
                htmlText += "<b>Срок годности  до: </b>" + expireDate + "<br>";
            }


            // The packaging label can appear up to three times, from dose, packageType and
            // packType, because each comes from a different source.
            if (!packageType.equals("")) {
                htmlText += "<b>Упаковка: </b>" + packageType + "<br>";
            }

            if (!tnvd.equals("")) {
                htmlText += "<b>ТН ВЭД: </b>" + tnvd + "<br>";
            }


            if (!statusName.equals("")) {
                htmlText += "<b>Статус: </b>" + statusName + "<br>";
            }

            if (!country.equals("")) {
                htmlText += "<b>Страна: </b>" + country + "<br>";
            }

            if (!emissionType.equals("")) {
                htmlText += "<b>Способ ввода в оборот: </b>" + emissionType + "<br>";
            }

            if (!cis.equals("")) {
                htmlText += "<b>cis: </b>" + cis + "<br>";
            }

            if (!gtin.equals("")) {
                htmlText += "<b>GTIN: </b>" + gtin + "<br>";
            }

            if (!sgtin.equals(""))
                htmlText += "<b>sGTIN: </b>" + sgtin + "<br>";

            if (!packType.equals("")) {
                htmlText += "<b>Упаковка: </b>" + packType + "<br>";
            }


            if (!innerUnitCount.equals(""))
                htmlText += "<b>Единиц в упаковке: </b>" + innerUnitCount + "<br>";

            if (!cost.equals(""))
                htmlText += "<b>МРЦ: </b>" + cost + "<br>";

            // When no field produced output, a parse-failure note is shown instead, and the raw
            // JSON stays reachable through the switch.
            if (htmlText.equals("")) {
                htmlText = "<br><b>Не удалось разобрать ответ</b><br>" +
                        "<b>Cмотрите данные json</b>";
            }

            resultView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
        } catch (JSONException e) {
            // Reached only when resultView's text is not a JSON object; every field read above has
            // its own catch.
            resultView.setText("Ошибка в запросе\n" + jsonText);
            e.printStackTrace();
        }

    }


    @Override
    @SuppressLint("SetTextI18n")
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch's own state is read instead of the parameter; the two agree because this
        // listener is attached only to jsonSwitch.
        if (jsonSwitch.isChecked()) {
            resultView.setText(jsonText);
            jsonSwitch.setText("Показать ТЕКСТ");
        } else {
            // If parsing stopped before any HTML was built, htmlText is still empty, so switching
            // back shows an empty view.
            resultView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));

            jsonSwitch.setText("Показать JSON");
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        Intent intent;
        // The default case must return, because otherwise intent would be unassigned when it
        // reaches startActivity.
        switch (v.getId()) {
            case R.id.sharebtn:
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // EXTRA_TEXT is given the view's CharSequence, so it reflects the switch position
                // at the moment of the click.
                intent.putExtra(Intent.EXTRA_TEXT, resultView.getText());
                intent.setType("text/plain");
                break;
            case R.id.emailbutton:
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps and
                // leaves the recipient for the user to fill.
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_TEXT, resultView.getText());
                break;
            case R.id.cambutton:
                // finish() closes this activity regardless of what onNavigateUp did.
                onNavigateUp();
                finish();
                return;
            default:
                return;
        }
        startActivity(intent);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
