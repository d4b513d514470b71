/*
 * Feedback report bean serialized by Gson. Most fields map to capitalized JSON keys through
 * SerializedName, while imei and os use their field names. Only some fields have setters, so name,
 * email, contact, packageName, subcategory, imei and os keep their defaults (null or 0) unless
 * filled reflectively, for example by Gson deserialization.
 */
package com.ixlalor.optvassistant.feedback.report;

import com.google.gson.annotations.SerializedName;

public class ReportData {
  @SerializedName("DeviceId")
  private String deviceId;
  /**
   * No annotation, so the JSON key is the field name "imei".
   */
  private String imei;
  @SerializedName("Category")
  private String category;
  /**
   * An int, so it serializes as 0 when never set rather than being omitted.
   */
  @SerializedName("Subcategory")
  private int subcategory;
  @SerializedName("Symptom")
  private String symptom;
  @SerializedName("Description")
  private String description;
  @SerializedName("Timestamp")
  private long timestamp;
  @SerializedName("NotificationId")
  private int notificationId;
  @SerializedName("Title")
  private String title;
  @SerializedName("Name")
  private String name;
  @SerializedName("Email")
  private String email;
  @SerializedName("Version")
  private String version;
  @SerializedName("Model")
  private String model;
  @SerializedName("Contact")
  private String contact;
  @SerializedName("PackageName")
  private String packageName;
  /**
   * Unannotated and never set here, so it appears under "os" only after reflective population.
   */
  private String os;

  public void setCategory(String category) {
    this.category = category;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setNotificationId(int notificationId) {
    this.notificationId = notificationId;
  }

  public void setSymptom(String symptom) {
    this.symptom = symptom;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public String toString() {
    // Prints every field, including those without setters, so defaults show up as null or 0.
    return "ReportData{" +
      "deviceId='" + deviceId + '\'' +
      ", IMEI='" + imei + '\'' +
      ", category='" + category + '\'' +
      ", subcategory=" + subcategory +
      ", symptom='" + symptom + '\'' +
      ", description='" + description + '\'' +
      ", timestamp=" + timestamp +
      ", notificationId=" + notificationId +
      ", title='" + title + '\'' +
      ", name='" + name + '\'' +
      ", email='" + email + '\'' +
      ", version='" + version + '\'' +
      ", model='" + model + '\'' +
      ", contact='" + contact + '\'' +
      ", packageName='" + packageName + '\'' +
      ", os='" + os + '\'' +
      '}';
  }
}
