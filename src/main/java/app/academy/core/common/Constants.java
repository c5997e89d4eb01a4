/*
 * Holds constants only; EXTRA_ACADEMY and EXTRA_STUDENT equal the literal keys
 * ContactStudentClickListener writes.
 */
package app.academy.core.common;

/**
 * Intent extra keys and values shared by the student screens; the keys are the ones the receiving
 * screens read.
 */
public final class Constants {
    public static final String EXTRA_ACADEMY = "extraAcademyDetails";
    public static final String EXTRA_STUDENT = "extraStudentDetails";
    /** Value of "extraType" when a screen is opened to edit an existing item. */
    public static final String EXTRA_EDIT = "edit";

    /**
     * Private, so the class is never instantiated.
     */
    private Constants() {
    }
}
