package com.lanlenia.thehub.datalayer;

import org.json.JSONObject;

/**
 * Contract for table DTOs. DownloadDTO's toDtoObject returns a new object and leaves the receiver
 * unchanged, so callers must use the returned value.
 */
public abstract class DtoModel {

    /**
     * Serialize the DTO to JSONObject
     * @return The Serialized JSONObject of specific DTO.
     * @throws Exception  if some error occurs during the process.
     */
    public abstract JSONObject toJSONObject() throws Exception;

    /**
     * Serialize the DTO to JSONstring
     * @return The Serialized JSONstring of specific DTO.
     * @throws Exception  if some error occurs during the process.
     */
    public abstract String toJSONString() throws Exception;

    /**
     * Deserialise the string into Object.
     * @param jsonString the JSON String
     * @return The Deserialized Object
     * @throws Exception if some error occurs during the process.
     */
    public abstract Object toDtoObject(String jsonString) throws Exception;
}
