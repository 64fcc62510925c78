/*
 * Holds a region's name, code and channel list, and derives from that list the channel choices and
 * width choices the Wi-Fi settings offer. Entry 0 is a range walked in steps of 1; later entries
 * are ranges walked in steps of 4. bandType picks the entries: 0 uses entry 0, 1 every entry from
 * 1, 2 entry 1 only, 3 entries from 2. getChannelListByType and getChannelListValueByType build
 * position-matched name and code lists. isInChannelList maps a code back to a channel.
 * getBandWidthList reads the current channel through the router's channel property.
 */
package com.jaltatia.cloudrouter.bean;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class RegionBean implements Serializable {
    private String mName;
    private int mCode;
    /**
     * Filled by setChannelList. Entries are normally "start-end" with inclusive bounds.
     * addChannelValue, getBandWidthList and getMaxBandWidthSection split on the dash without
     * checking, so a dashless entry makes them throw.
     */
    private ArrayList<String> mChannelList = new ArrayList();

    public ArrayList<String> getChannelListByType(int bandType) {
        // The fixed first name sits at position 0 so each name lines up with the code at the same
        // position from getChannelListValueByType. Example: bandType 2 with entry 1 "36-48" gives
        // that name, then "36", "40", "44", "48". Types outside 0 to 3 return the first name
        // alone.
        ArrayList channelList = new ArrayList();
        channelList.add("自动");
        if(bandType==0) {
            addChannel(channelList,0);
        } else if(bandType==1) {
            for(int i=1;i<mChannelList.size();i++) {
                addChannel(channelList,i);
            }
        } else if(bandType==2) {
            addChannel(channelList,1);
        } else if(bandType==3) {
            for(int i=2;i<mChannelList.size();i++) {
                addChannel(channelList,i);
            }
        }

        return channelList;
    }

    public ArrayList<Integer> getChannelListValueByType(int bandType) {
        ArrayList channelList = new ArrayList();
        // Code 0 pairs with the fixed first name. For bandType 0 the remaining codes are the
        // channel numbers themselves.
        channelList.add(0);
        if(bandType==0) {
            addChannelValue(channelList,0,0);
        } else if(bandType==1) {
            for(int i=1;i<mChannelList.size();i++) {
                addChannelValue(channelList,i,bandType);
            }
        } else if(bandType==2) {
            addChannelValue(channelList,1,bandType);
        } else if(bandType==3) {
            for(int i=2;i<mChannelList.size();i++) {
                addChannelValue(channelList,i,bandType);
            }
        }

        return channelList;
    }

    /*
     * @param channelValueList 将该Channel的code放入该链表中
     * @param channelListIndex 希望添加的Channel在 mChannelList 中的下标
     * @param bandType 2.4G: 0, 5G: 1, 5G-1: 2, 5G-4: 3
     */
    private void addChannelValue(ArrayList<Integer> channelValueList, int channelListIndex, int bandType) {
        int start;
        int end;
        String[] channelString = mChannelList.get(channelListIndex).split("-");
        start = Integer.parseInt(channelString[0]);
        end = Integer.parseInt(channelString[1]);
        Integer step;
        for(int j = start; j <= end;) {
            // Entry 0 adds its numbers unchanged, 1 apart. Other entries step by 4 and become
            // band-relative codes counted from 1; channels outside the listed blocks add nothing.
            if(channelListIndex==0) {
                channelValueList.add(j);
            } else {
                if(bandType==1) {
                    // For bandType 1: 36 gives 1, 64 gives 8, 100 gives 9, 144 gives 20, 149 gives
                    // 21, 165 gives 25, so the blocks number consecutively. isInChannelList
                    // reverses this.
                    if(j>=36&&j<=64)
                        channelValueList.add((j-36)/4+1);
                    if(j>=100&&j<=144)
                        channelValueList.add((j-100)/4+9);
                    if(j>=149&&j<=165)
                        channelValueList.add((j-149)/4+21);
                } else if(bandType==2){
                    if(j>=36&&j<=64)
                        channelValueList.add((j-36)/4+1);
                } else if(bandType==3) {
                    // bandType 3 counts from 100 instead, so 100 gives 1, 144 gives 12 and 149
                    // gives 13.
                    if(j>=100&&j<=144)
                        channelValueList.add((j-100)/4+1);
                    if(j>=149&&j<=165)
                        channelValueList.add((j-149)/4+13);
                }
            }
            step = channelListIndex == 0 ? 1 : 4;
            j += step;
        }

    }

    /*
     * @param channelList 该Channel的 name 放入该链表中
     * @param channelListIndex 请求添加的 ChannelName 在 mChannelList 中的下标
     */
    private void addChannel(ArrayList<String> channelList, int channelListIndex) {
        int start;
        int end;
        Integer step;
        // Only dashed entries expand into names. A dashless entry adds the text of entry 0 as a
        // single name.
        if(mChannelList.get(channelListIndex).contains("-")) {
            String[] channelString = mChannelList.get(channelListIndex).split("-");
            start = Integer.parseInt(channelString[0]);
            end = Integer.parseInt(channelString[1]);
            for(int j = start; j <= end;) {
                channelList.add("" + j);
                step = channelListIndex == 0 ? 1 : 4;
                j += step;
            }
        } else {
            channelList.add(mChannelList.get(0));
        }
    }

    public ArrayList<String> getBandWidthList(int bandType,int code, String wlanModel) {
        String wirelessBaseName;
        if(bandType==0)
            wirelessBaseName = "wlan_host_2g";
        else if(bandType==1)
            wirelessBaseName = "wlan_host_5g";
        else if(bandType==2)
            wirelessBaseName = "wlan_host_5g_1";
        else
            wirelessBaseName = "wlan_host_5g_4";
        SlpPropertyEntity se = MainApplication.getRouterComm().getSlpProperty("wireless",wirelessBaseName, "channel").getSlpPropertyEntity();
        int currentChannelCode;
        if(code==0)
            currentChannelCode = 0;
        else
            currentChannelCode = Integer.parseInt((String)se.getDisplayNameList().get(code));
        // Counted in blocks of 4 channel numbers; ends as 8, 4, 2 or 1.
        int bandWidth;
        if(currentChannelCode==0){
            // With no fixed channel, the widest block decides. For bandType 1 with widest entry
            // "36-64", 28/4+1 gives 8; bandType 0 gets 0/4+1, which is 1.
            bandWidth = getMaxBandWidthSection(bandType)/4+1;
        }else {
            int startFree=0;
            int endFree=0;
            // Entry 0 is skipped. A channel found in no block leaves both free counts at 0, which
            // ends in width 1.
            for (int index = 1; index < mChannelList.size(); index++) {
                String[] channelStringTemp = mChannelList.get(index).split("-");
                int startCode = Integer.parseInt(channelStringTemp[0]);
                int endCode = Integer.parseInt(channelStringTemp[1]);
                if (currentChannelCode >= startCode && currentChannelCode <= endCode) {
                    startFree = currentChannelCode - startCode;
                    endFree = endCode - currentChannelCode;
                    break;
                }
            }
            // The two counts are 4-number steps back to the block start and on to its end, and
            // depedSection is the channel itself. Example: 44 in "36-64" gives 2 and 5, so 8
            // sections.
            int startFreeSection = startFree / 4;
            int endFreeSection = endFree / 4;
            int depedSection = 1;
            int allFreeSection = startFreeSection + endFreeSection + depedSection;
            if (allFreeSection >= 8) {
                // allFreeSection/8*8 is the last whole group of 8. A start offset before it gets
                // 8, as 44 does with offset 2. Otherwise the offset is taken modulo 8 and tested
                // like the smaller cases below.
                if (startFreeSection < (allFreeSection / 8 * 8)) {
                    bandWidth = 8;
                } else {
                    int newstartFree = startFreeSection % 8;
                    int newallFree = endFreeSection + newstartFree + depedSection;
                    if (newallFree >= 8) {
                        bandWidth = 8;
                    } else if (newallFree >= 4) {
                        if (newstartFree < 4) {
                            bandWidth = 4;
                        } else if (newstartFree < 6 && ((newallFree == 6) || newallFree == 7)) {
                            bandWidth = 2;
                        } else {
                            bandWidth = 1;
                        }
                    } else if (newallFree >= 2) {
                        if (newstartFree >= 2) {
                            bandWidth = 1;
                        } else {
                            bandWidth = 2;
                        }
                    } else {
                        bandWidth = 1;
                    }
                }
            } else if (allFreeSection >= 4) {
                if (startFreeSection >= 4) {
                    if (startFreeSection < 6 && ((allFreeSection == 6) || allFreeSection == 7)) {
                        bandWidth = 2;
                    } else {
                        bandWidth = 1;
                    }
                } else {
                    bandWidth = 4;
                }
            } else if (allFreeSection >= 2) {
                if (startFreeSection >= 2) {
                    bandWidth = 1;
                } else {
                    bandWidth = 2;
                }

            } else {
                bandWidth = 1;
            }
        }
        // The 11a/n mode caps the width at 2 whatever the block allows.
        if(wlanModel.equals("11a/n")){
            bandWidth = Math.min(bandWidth, 2);
        }
        return constructBandWidthList(bandWidth,bandType);
    }

    /**
     * Returns the largest end minus start among the band's stepped entries, in channel numbers;
     * bandType 0 and unknown types return 0. Example: "36-64" and "149-165" give 28.
     */
    public int getMaxBandWidthSection(int bandType){
        int maxWidth = 0;
        if(bandType==1){
            maxWidth = 0;
            for(int i=1;i<mChannelList.size();i++){
                String[] channelString = mChannelList.get(i).split("-");
                int width = Integer.parseInt(channelString[1]) - Integer.parseInt(channelString[0]);
                if(width > maxWidth)
                    maxWidth = width;
            }
        } else if(bandType==2){
            String[] channelString = mChannelList.get(1).split("-");
            int width = Integer.parseInt(channelString[1]) - Integer.parseInt(channelString[0]);
            if(width > maxWidth)
                maxWidth = width;
        } else if(bandType==3){
            maxWidth = 0;
            for(int i=2;i<mChannelList.size();i++){
                String[] channelString = mChannelList.get(i).split("-");
                int width = Integer.parseInt(channelString[1]) - Integer.parseInt(channelString[0]);
                if(width > maxWidth)
                    maxWidth = width;
            }
        }
        return maxWidth;
    }

    private ArrayList<String> constructBandWidthList(int bandWidth,int type) {
        ArrayList<String> bandWidthList = new ArrayList<>();
        // Widths 8 and 4 give lists headed by the auto_160MHz and auto_80MHz strings, each
        // followed by the fixed widths below.
        if(bandWidth>=8){
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_20M));
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_40M));
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_80M));
        } else if(bandWidth>=4){
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_20M));
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_40M));
        } else {
            // At width 1 only bandType 0 keeps the auto_40MHz entry; other bands get 20M alone.
            if(type==0||bandWidth>=2) {
                bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
            }
            bandWidthList.add(MainApplication.getAppContext().getString(R.string.wlan_settings_options_bandwidth_20M));
        }
        return bandWidthList;
    }

    /**
     * Turns a band-relative code back into a channel number. Example: bandType 2, code 3 gives 44;
     * bandType 1, code 14 gives 120. Codes outside the mapped ranges become 0.
     */
    public boolean isInChannelList(int currentChannel, int bandType) {
        boolean isInList = false;
        if(bandType == 0) {
            // 2.4G channel codes are used as they are
        } else if(bandType == 1) {
            int tempChannel = 0;
            if(currentChannel>=1&&currentChannel<=8)
                tempChannel = (currentChannel-1)*4+36;
            if(currentChannel>=9&&currentChannel<=13)
                tempChannel = (currentChannel-9)*4+100;
            if(currentChannel>=14&&currentChannel<=20)
                tempChannel = (currentChannel-14)*4+120;
            if(currentChannel>=21&&currentChannel<=25)
                tempChannel = (currentChannel-21)*4+149;
            currentChannel = tempChannel;
        } else if(bandType == 2) {
            if(currentChannel>=1&&currentChannel<=8)
                currentChannel = (currentChannel-1)*4+36;
            else
                currentChannel = 0;
        } else if(bandType == 3) {
            int tempChannel = 0;
            if(currentChannel>=1&&currentChannel<=5)
                tempChannel = (currentChannel-1)*4+100;
            if(currentChannel>=6&&currentChannel<=12)
                tempChannel = (currentChannel-6)*4+120;
            if(currentChannel>=13&&currentChannel<=17)
                tempChannel = (currentChannel-13)*4+149;
            currentChannel = tempChannel;
        } else {
            currentChannel = 0;
        }
        // Every entry is checked, entry 0 included, stopping at the first match. A code that
        // mapped to 0 matches only an entry covering 0.
        for (int index = 0; index < mChannelList.size(); index++) {
            if(judgeIsIn(currentChannel,index)) {
                isInList = true;
                break;
            }
        }
        return isInList;
    }

    private boolean judgeIsIn(int currentChanneln,int index) {
        if(mChannelList.get(index).contains("-")) {
            String[] channelString = mChannelList.get(index).split("-");
            return currentChanneln >= Integer.parseInt(channelString[0])
                    && currentChanneln <= Integer.parseInt(channelString[1]);
        } else {
            // A dashless entry matches only its exact decimal text.
            return mChannelList.get(index).equals((currentChanneln+""));
        }
    }

    @Override
    public String toString() {
        return "RegionBean{" +
                "mCode=" + mCode +
                ", mName='" + mName + '\'' +
                ", mChannelList=" + mChannelList +
                '}';
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }


    public ArrayList<String> getChannelList() {
        return mChannelList;
    }

    public void setChannelList(String channelString) {
        // Splits on single spaces and appends, so a second call adds to the earlier entries
        // instead of replacing them.
        String[] channelListTemp = channelString.split(" ");

        for (int index = 0; index < channelListTemp.length; index++) {
            mChannelList.add(channelListTemp[index]);
        }
    }
}
