/*
 * Holds the fields of a coupon being created; its values travel between steps as JSON, so the
 * field names are the JSON keys. Every field is a boxed type, so null means no step has set it
 * yet, and Gson by default leaves null fields out of the JSON. The first eight fields have getters
 * and setters and read as Kotlin properties; the other eight have setters only and are read back
 * only through serialization.
 */
package co.valmera.app.data.model.coupon;

/**
 * The coupon being created, filled step by step and handed on as JSON. A Java bean: the discount
 * step writes it in property form, the next step calls its setters.
 */
public class CouponCreateModel {

    private String discountType;
    private String creditMode;
    /**
     * Boxed so that an amount not yet entered stays null instead of 0 and is left out of the JSON.
     */
    private Float amount;
    private String startDateTime;
    /** "-1" for a coupon without end. */
    private String endDateTime;
    private Float minimumCartValueAllowed;
    /** -1 for no cap. */
    private Float maxAmount;
    private Boolean active;
    private String name;
    private String code;
    private String couponType;
    private Boolean applicableToAllStudents;
    private Boolean applicableToAllCourses;
    /** -1 for unlimited, as userLimit. */
    private Integer totalLimit;
    /**
     * Per-student limit; -1 means no limit, the same as for totalLimit.
     */
    private Integer userLimit;
    private Boolean visible;

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getCreditMode() {
        return creditMode;
    }

    public void setCreditMode(String creditMode) {
        this.creditMode = creditMode;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Float getMinimumCartValueAllowed() {
        return minimumCartValueAllowed;
    }

    public void setMinimumCartValueAllowed(Float minimumCartValueAllowed) {
        this.minimumCartValueAllowed = minimumCartValueAllowed;
    }

    public Float getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(Float maxAmount) {
        this.maxAmount = maxAmount;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * From here on the setters have no matching getter, so Kotlin code can only assign these
     * fields through set calls and cannot read them.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setApplicableToAllStudents(Boolean applicableToAllStudents) {
        this.applicableToAllStudents = applicableToAllStudents;
    }

    public void setApplicableToAllCourses(Boolean applicableToAllCourses) {
        this.applicableToAllCourses = applicableToAllCourses;
    }

    public void setTotalLimit(Integer totalLimit) {
        this.totalLimit = totalLimit;
    }

    public void setUserLimit(Integer userLimit) {
        this.userLimit = userLimit;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
