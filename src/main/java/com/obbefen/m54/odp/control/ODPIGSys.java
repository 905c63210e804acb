package com.obbefen.m54.odp.control;

import android.text.TextUtils;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;

import java.util.ArrayList;

public class ODPIGSys
{
    private static ODPIGSys instance = null;

    private ArrayList<ODPEntity> ODPList = new ArrayList<ODPEntity>();

    private ODPIGSys()
    {
    }

    public static ODPIGSys getInstance()
    {
        if (instance == null)
        {
            instance = new ODPIGSys();
        }
        return instance;
    }

    public synchronized void addODPEntity(ODPEntity mODPEntity)
    {
        if (mODPEntity != null)
        {
            ODPList.add(mODPEntity);
        }
        
    }

    public ArrayList<ODPEntity> getODPEntityList()
    {
        return ODPList;
    }

    public int getODPEntityListSize()
    {
        return ODPList.size();
    }

    public synchronized void clearODPEntityList()
    {
       synchronized (ODPList)
       {
           ODPList.clear();
       }
    }

    public synchronized ODPEntity getODPEntity(int position)
    {
        if (ODPList.size() == 0 || position >= ODPList.size())
        {
            return null;
        }
        else
        {
            return ODPList.get(position);
        }
    }

    public synchronized ODPEntity getODPEntityByID(int ODPID)
    {
        ODPEntity ODP = null;
        for (ODPEntity mODP : ODPList)
        {
            if (mODP.getODPID() == ODPID)
            {
                ODP = mODP;
                break;
            }
        }
        return ODP;
    }

    public synchronized boolean getODPIGSysStatus()
    {
        synchronized (ODPList)
        {
            boolean ret = false;
            for (ODPEntity mODP : ODPList)
            {
                if (!TextUtils.isEmpty(mODP.getODPNumber()))
                {
                    if (mODP.getODPStatus() != '\u0003')
                    {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }
    }
    
    public synchronized String[] getODPNumberArray(){
        int length = getODPEntityListSize();
        String number[] = new String[length];
        int i = 0;
        for (ODPEntity mODP : ODPList)
        {
            if(!TextUtils.isEmpty(mODP.getODPDisplayName())){
                number[i] = mODP.getODPDisplayName();
                i++;
            }
            else{
                number[i] = ObbefenApp.getAppInstance().getString(R.string.outdoor_phone);
                number[i] += " ";
                number[i] += (i+1);
                i++;
            }
        }
        return number;
    }
    
    public synchronized ODPEntity searchOdpEntity(String number){
        for (ODPEntity mODP : ODPList)
        {
            if(mODP.getODPNumber().equals(number))
                return mODP;
        }
        return null;
    }
    
    public synchronized int searchOdpIndex(String number){
        int index = -1;
        for (ODPEntity mODP : ODPList)
        {
            index++;
            if(mODP.getODPNumber().equals(number))
                return index;
        }
        return -1;
    }
}
