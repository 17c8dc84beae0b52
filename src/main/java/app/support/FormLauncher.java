/*
 * Collects form field data from host service requests into a static pending list, then opens a
 * FormActivity with the remaining fields serialized to JSON. collectFields appends every ArrayList
 * parameter to the list. openForm and openFormOnValidating call launchForm, which takes the target
 * from the first openForm or openFormOnValidating field, or else from a ResumeActivity field, and
 * clears the list once a form is started. Since the list is static, every caller shares it, and
 * fields pile up across calls until a launch clears them.
 */
package app.support;

import android.text.TextUtils;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.quickconnectapp.activities.FormActivity;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class FormLauncher {
    /**
     * Null until collectFields or openForm first needs it; launchForm returns without opening
     * anything when it is null or empty.
     */
    private static ArrayList<FieldData> pendingFields =null;

    /**
     * Returns 0 when the parameter is not an ArrayList, 2 when the batch holds a field whose Id
     * equals "OpenForm" ignoring case, else 1.
     */
    public static int collectFields(HostFormServiceRequest hostFormServiceRequest, String formId) {
        boolean hasOpenForm=false;
        Object param = hostFormServiceRequest.getParam();
        if(param instanceof ArrayList){
            if(pendingFields==null){
                pendingFields=new ArrayList<>();
            }
            ArrayList item=(ArrayList)param;
            // Fields from earlier calls are kept, so the list grows with every batch until
            // launchForm starts a form and clears it.
            pendingFields.addAll(item);
            Iterator<FieldData> iter=(item).iterator();
            while (iter.hasNext()){
                FieldData field=iter.next();
                if (field.Id.compareToIgnoreCase("OpenForm")==0){
                    hasOpenForm=true;
                }
            }
            if (hasOpenForm==true)
                return 2;
            else
                return 1;
        }
        return 0;
    }

    private static void launchForm(FormActivity formActivity,String formId, String key) {
        if((pendingFields==null)||(pendingFields.size()==0))
            return;
        String formName=null;
        Iterator<FieldData> iter=pendingFields.iterator();
        int counter=0;
        int resumeID=-1;
        String resumeLabel=null;
        while (iter.hasNext()){
            FieldData field=iter.next();
            // The first matching field wins and is removed so that it is not serialized. The loop
            // stops there, so resumeID holds the last ResumeActivity field placed before it, and
            // that index stays valid after the removal.
            if (field.Id.compareToIgnoreCase("openForm")==0||field.Id.compareToIgnoreCase("openFormOnValidating")==0){
                StringFieldData item=(StringFieldData) field;
                formName=item.Value;
                resumeLabel=item.Label;
                pendingFields.remove(counter);
                break;
            }
            else if(field.Id.compareToIgnoreCase("ResumeActivity")==0){
                resumeID=counter;
            }
            counter++;
        }
        // The branch depends on the label, not on whether an open field was found. An open field
        // with an empty label also falls back to the ResumeActivity field, whose Label becomes the
        // form name.
        if(TextUtils.isEmpty(resumeLabel)){
            if(resumeID==-1){
                return;
            }
            StringFieldData resumeField=(StringFieldData)pendingFields.get(resumeID);
            if(resumeField!=null){
                formName=resumeField.Label;
            }else return;
            // If serialization throws, the empty string is passed on as the field JSON.
            String jsonpendingFields="";
            if(pendingFields.size()>0){
                ObjectMapper mapper=JsonMapperProvider.getMapper();
                try {
                    jsonpendingFields = mapper.writeValueAsString(pendingFields);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            FormActivity.start(formActivity,formName,null,-1,null,null,false,true, 1,null,null, false,null, jsonpendingFields);
            pendingFields.clear();
        }else{
            String[] tokens=formName.split(";");
            for (String token : tokens) {
                String[] args=token.split("=");
                String arg=null;
                String val=null;
                if (args.length>0){
                    arg=args[0];
                    if(args.length>1){
                        val=args[1];
                    }
                }
            }
            String jsonpendingFields="";
            if(pendingFields.size()>0){
                ObjectMapper mapper=JsonMapperProvider.getMapper();
                try {
                    jsonpendingFields = mapper.writeValueAsString(pendingFields);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            // Unlike the resume path, the label goes in the third argument, the mode argument is 0
            // instead of 1, and formId is passed along.
            FormActivity.start(formActivity,null,resumeLabel,-1,null,null,false,true, 0,null,null, false,formId, jsonpendingFields);
            pendingFields.clear();
        }
    }

    public static void openForm(FormActivity formActivity,String formId,String referenceforId) {
        if(!TextUtils.isEmpty(referenceforId)){
            StringFieldData baseData=new StringFieldData("ResumeActivity", referenceforId, ItemType.Text,null);
            // openForm may run before any collectFields call, so the list is created here. The
            // ResumeActivity field is appended last, so an open field collected earlier still
            // takes precedence.
            if(pendingFields==null)
                pendingFields=new FieldDataList();
            pendingFields.add(baseData);
        }

        launchForm(formActivity,formId,"OpenForm");
    }

    public static void openFormOnValidating(FormActivity formActivity, String formId) {
        launchForm(formActivity,formId,"OpenFormOnValidating");
    }
}
