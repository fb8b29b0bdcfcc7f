/*
 * Builds the data and network calls behind registration: the fixed specialization list, two forms
 * of the registration request, and the city list. Each request URL joins a base string resource
 * with a path resource and goes through OkHttpService, which returns the response as a string.
 * City JSON is then turned into CityDto objects by prepareCityList and getAllCityList, with a
 * prompt entry placed first. The context passed in is kept for string lookups and also given to
 * the logger, the HTTP service and the CommonUtils created here.
 */
package com.lanlenia.thehub.registration;

import android.content.Context;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.services.OkHttpService;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRepository {

    private static final String TAG = "RegistrationRepository";
    private Context context;
    private Logger logger;
    private OkHttpService okHttpService;
    private CommonUtils commonUtils;

    public RegistrationRepository(Context context) {
        this.context = context;
        logger = Logger.getInstance( context );
        okHttpService = new OkHttpService( context );
        commonUtils = new CommonUtils( context );
    }

    /**
     * The prompt string comes first so the spinner opens on it and validation can tell that no
     * specialization was picked. The other entries are sent exactly as written.
     */
    public List<Object> prepareSpecializationList() {

        List<Object> SpecializationList = new ArrayList<>();
        SpecializationList.add( context.getString( R.string.spect_option_txt ) );
        SpecializationList.add("ANAESTHETIST");
        SpecializationList.add("CARDIO-VASCULAR-THORACIC SURGEON (C.V.T.S)");
        SpecializationList.add("CARDIOLOGIST");
        SpecializationList.add("CHEST PHYSICIAN");
        SpecializationList.add("CONSULTANT PHYSICIAN");
        SpecializationList.add("DENTIST");
        SpecializationList.add("DERMATOLOGIST");
        SpecializationList.add("DIABETOLOGIST");
        SpecializationList.add("E.N.T SURGEONS");
        SpecializationList.add("ENDOCRINOLOGIST");
        SpecializationList.add("GASTRO-SURGEON");
        SpecializationList.add("GASTROENTEROLOGIST");
        SpecializationList.add("GENERAL PRACTITIONER");
        SpecializationList.add("GYNAECOLOGIST");
        SpecializationList.add("HAEMATOLOGIST");
        SpecializationList.add("INFERTILITY");
        SpecializationList.add("INTENSIVIST");
        SpecializationList.add("NEPHROLOGISTS");
        SpecializationList.add("NEURO SURGEON");
        SpecializationList.add("NEUROLOGIST PHYSICIAN");
        SpecializationList.add("NGP");
        SpecializationList.add("ONCOLOGIST");
        SpecializationList.add("OPTHALMOLOGIST");
        SpecializationList.add("ORTHOPAEDIC");
        SpecializationList.add("PAEDIATRICIANS");
        SpecializationList.add("PLASTIC SURGEON");
        SpecializationList.add("PSYCHIATRISTS");
        SpecializationList.add("RADIOLOGISTS");
        SpecializationList.add("RHEUMATOLOGIST");
        SpecializationList.add("SURGEON");
        SpecializationList.add("UROLOGIST");
        SpecializationList.add("OTHERS");
        return SpecializationList;
    }

    /**
     * Posts an already built JSON body, such as the output of getjsonDoctorData, to the
     * registration path under server_url.
     */
    public String doctorRegistration(String jsonDoctorInfo) {

        String doctorRegistrationUrl = context.getString( R.string.server_url ) +
                context.getString( R.string.register_doctor_url );

        return okHttpService.postDataToValidateUserService( false, doctorRegistrationUrl, jsonDoctorInfo );
    }

    public String doctoRegistrationFormData(String DoctorName, String Specialization, String EmialId,
                                            String CityMasterId, String loginUserName) {

        // This request is built on the web view base URL rather than server_url.
        String doctorURL = context.getString( R.string.base_webview_url ) +
                context.getString( R.string.register_doc_form_data_url );

        HashMap<String, String> regHashMap = new HashMap<>();
        regHashMap.put("FullName", DoctorName);
        regHashMap.put("Specialisation", Specialization);
        regHashMap.put("CityMasterId", CityMasterId);
        regHashMap.put("Email", EmialId);
        // The login user name is sent as the mobile number, and IsActive is always the string
        // "true".
        regHashMap.put("MobileNumber", loginUserName);
        regHashMap.put("IsActive", String.valueOf(true));

        return okHttpService.postFormDataToService(doctorURL, regHashMap);

    }

    /**
     * Returns the five fields as a JSON string, or an empty string if building it throws.
     */
    public String getjsonDoctorData(String DoctorName, String Specialization, String EmialId,
                                    String CityMasterId, String loginUserName) {
        String jsonDoctorInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("FullName", DoctorName);
            jsonObject.put("Specialisation", Specialization);
            jsonObject.put("CityMasterId", CityMasterId);
            jsonObject.put("Email", EmialId);
            jsonObject.put("MobileNumber", loginUserName);

            jsonDoctorInfo = jsonObject.toString();
            logger.ERR( TAG, "jsonDoctorInfo : -" + jsonDoctorInfo );

        } catch (JSONException e) {
            logger.ERR( TAG, "Error occured in getjsonDoctorData()" );
        }
        return jsonDoctorInfo;
    }


    public String cityNameList() {
        String cityListUrl = context.getString(R.string.server_url) +
                context.getString(R.string.get_city_url);

        // Performs a GET request and returns the raw body for prepareCityList.
        return okHttpService.getDataFromService(true, cityListUrl);
    }

    /**
     * Null input, an unparsable string or an empty array all yield an empty list with no prompt
     * entry, and a parse error is also logged. A non-empty array yields the prompt plus one entry
     * per element.
     */
    public List<CityDto> prepareCityList(String CityJsonArray) {
        List<CityDto> cityList = new ArrayList<>();
        if (CityJsonArray != null) {
            try {
                JSONArray jsonArray = new JSONArray(CityJsonArray);
                if (jsonArray.length() > 0) {

                    cityList = getAllCityList(jsonArray);
                }
            } catch (JSONException e) {
                logger.ERR(TAG, "prepareCityList: Error: " + e.toString());
            }
        }
        return cityList;
    }


    public List<CityDto> getAllCityList(JSONArray jArrayData) {


        List<CityDto> finalCityList = new ArrayList<>();

        // The prompt with id 0 is added first so the spinner starts on it. For example, an array
        // of two cities gives three entries.
        CityDto cityDto = new CityDto();
        cityDto.setName(context.getString(R.string.city_option_txt));
        cityDto.setId(0);
        finalCityList.add(cityDto);


        Gson gson = new Gson();
        Type listType = new TypeToken<List<CityDto>>() {
        }.getType();
        // Gson maps each array element onto a CityDto, and the TypeToken supplies the generic list
        // type that a plain class literal cannot express.
        List<CityDto> cityList = gson.fromJson(jArrayData.toString(), listType);
        finalCityList.addAll(cityList);

        return finalCityList;

    }

}
