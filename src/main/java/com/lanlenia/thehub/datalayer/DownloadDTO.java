package com.lanlenia.thehub.datalayer;

import org.json.JSONObject;

/**
 * One row of the Download table. tableName is the table the repository reads and writes.
 * toJSONObject and toDtoObject carry only the five table columns.
 */
public class DownloadDTO extends DtoModel {

    public String tableName = "Download";
    private Integer RowId;
    private String Name;
    private String Url;
    private String ActionDate;
    private String Status;
    /**
     * imageurl is never serialized or stored. Only the directory listing in DownloadRepository
     * sets it.
     */
    public String imageurl;

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }


    public Integer getRowId() {
        return RowId;
    }

    public void setRowId(Integer rowId) {
        RowId = rowId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getActionDate() {
        return ActionDate;
    }

    public void setActionDate(String actionDate) {
        ActionDate = actionDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Serialize Download Dto into JSON Object
     * @return a JSONObject containing Download Data.
     * @throws Exception
     */
    @Override
    public JSONObject toJSONObject() throws Exception {




        JSONObject jObject = new JSONObject();
        // org.json drops a key whose value is null, so every field uses JSONObject.NULL instead and
        // all five keys are always present.
        jObject.put("RowId", this.getRowId() == null ? JSONObject.NULL : this.getRowId());
        jObject.put("Name", this.getName() == null ? JSONObject.NULL : this.getName());
        jObject.put("Url", this.getUrl() == null ? JSONObject.NULL : this.getUrl());
        jObject.put("ActionDate", this.getActionDate() == null ? JSONObject.NULL : this.getActionDate());
        jObject.put("Status", this.getStatus() == null ? JSONObject.NULL : this.getStatus());




        return jObject;
    }

    /**
     * Serialize Download Dto into JSON String
     * @return a String containing Download Data.
     * @throws Exception
     */
    @Override
    public String toJSONString() throws Exception {
        return toJSONObject().toString();
    }

    /**
     * Deserialize Json String to DownloadDTO
     * @param jsonString containing Download Data
     * @return a DownloadDTO
     * @throws Exception
     */
    @Override
    public Object toDtoObject(String jsonString) throws Exception {
        DownloadDTO downloadDTO = new DownloadDTO();

        // getInt and getString throw when a key is missing, so all five keys must be present. A
        // JSON null comes back as null, not as the text "null".
        JSONObject jsonObject = new JSONObject(jsonString);
        downloadDTO.setRowId(jsonObject.isNull("RowId") ? null : jsonObject.getInt("RowId"));
        downloadDTO.setName(jsonObject.isNull("Name") ? null : jsonObject.getString("Name"));
        downloadDTO.setUrl(jsonObject.isNull("Url") ? null : jsonObject.getString("Url"));
        downloadDTO.setActionDate(jsonObject.isNull("ActionDate") ? null : jsonObject.getString("ActionDate"));
        downloadDTO.setStatus(jsonObject.isNull("Status") ? null : jsonObject.getString("Status"));


        return downloadDTO;
    }
}
