/*
 * Tracks runtime permission checks through a shared singleton. checkPermission records a granted
 * or denied result for each requested permission and trims the list to those still missing.
 * requestPermissions then asks the system for them, and updateResultList later copies the system's
 * answers back into the denied slots, so the result array ends with one entry per permission
 * originally passed in.
 */
package com.lorbemex.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class Permission {

    private static Permission instance;
    private ArrayList<String> requestPermissionList;
    private int[] resultList;

    public static Permission getInstance()
    {
        if(instance == null)
        {
            instance = new Permission();
        }
        return instance;
    }

    public boolean checkPermission(Activity activity,ArrayList<String> permissionList)
    {

        // The caller's list is edited in place, with granted entries removed. For [A granted, B
        // denied, C granted], the list ends as [B] and resultList as [granted, denied, granted],
        // and the method returns true because something is left to request.
        resultList = new int[permissionList.size()];
        // listIndex follows the shrinking list while i follows the original positions
        int listIndex = 0;
        for(int i=0;i<resultList.length;i++) {
            int permission = ContextCompat.checkSelfPermission(activity, permissionList.get(listIndex));
            if(permission != PackageManager.PERMISSION_GRANTED){
                Log.i(this.toString(),permission+"");
                resultList[i] = PackageManager.PERMISSION_DENIED;
                listIndex++;
            }else{
                Log.i(this.toString(),"already have permission :" + permissionList.get(listIndex));
                permissionList.remove(listIndex);
                resultList[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        requestPermissionList = permissionList;
        return !(permissionList.isEmpty());
    }

    public void requestPermissions(Activity activity,ArrayList<String> requestPermissionList , int requestCode){
        Log.i(this.toString(),"requestPermissions");
        String[] permissionArray = requestPermissionList.toArray(new String[requestPermissionList.size()]) ;
        if(permissionArray != null && permissionArray.length != 0)
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
    }

    public void setPermissionList(ArrayList<String> permissionList){
        this.requestPermissionList = permissionList;
    }

    public ArrayList<String> getPermissionList(){
        return this.requestPermissionList;
    }

    /**
     * Grant results are taken in order and written into the slots not yet granted. This lines up
     * because the request array keeps the order of the trimmed list; extra results are ignored.
     */
    public void updateResultList(int[] grantResults){

        if(resultList != null && grantResults != null) {
            int grantIndex = 0;
            for (int i = 0; i < resultList.length; i++) {
                if(resultList[i] != PackageManager.PERMISSION_GRANTED) {
                    if(grantIndex < grantResults.length){
                        resultList[i] = grantResults[grantIndex];
                        grantIndex++;
                    }
                }
            }
        }
    }

    public int[] getResultList(){
        return resultList;
    }

    /**
     * With the platform values 0 for granted and -1 for denied, [granted, denied] gives "0,-1"; a
     * null or empty array gives an empty string.
     */
    public String getStringFormatResult(int[] resultList){
        if(resultList != null){
            StringBuilder sb = new StringBuilder();
            for(int i=0;i < resultList.length ; i++){
                sb.append(resultList[i]);
                if(i < resultList.length-1) sb.append(",");
            }
            return sb.toString();
        }
        return "";
    }
}
