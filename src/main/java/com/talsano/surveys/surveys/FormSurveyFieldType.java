/*
 * String keys for the twenty form field types, held on an annotation type whose SOURCE retention
 * drops its uses as an annotation at compile time. The fields are compile-time constants, so
 * callers compile in their literal values.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FormSurveyFieldType {
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String EMAIL = "email";
    String ORGANIZATION = "organization";
    String DEPARTMENT = "department";
    String JOB_TITLE = "job_title";
    String PHONE = "phone";
    String WEBSITE = "website";
    String COUNTRY = "country";
    String ADDRESS_ONE = "address_one";
    String ADDRESS_TWO = "address_two";
    String CITY = "city";
    String STATE = "state";
    String ZIP = "zip";
    String FAX = "fax";
    String ANNUAL_REVENUE = "annual_revenue";
    String EMPLOYEES = "employees";
    String INDUSTRY = "industry";
    String CONFIRMATION = "confirmation";
    String SECURITY_INFO = "security_info";

}
