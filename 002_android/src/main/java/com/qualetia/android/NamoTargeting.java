/*
 * Mutable holder of the targeting attributes passed with an ad request. Unset values use markers:
 * UNKNOWN for the enums, NO_AGE, an empty string and NO_BIRTHDAY. Setters turn null into these
 * markers, so no getter returns null. Interests and keywords are sets, so adding the same string
 * twice keeps a single entry.
 */
package com.qualetia.android;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NamoTargeting {
    /**
     * Marks an unset age; setAge stores any int unchanged, so setAge(-1) has the same effect as
     * clearAge.
     */
    public static final int NO_AGE = -1;

    public enum Gender {
        MALE,
        FEMALE,
        UNKNOWN
    }

    public enum RelationshipStatus {
        SINGLE,
        IN_RELATIONSHIP,
        ENGAGED,
        MARRIED,
        UNKNOWN
    }

    public enum Education {
        HIGH_SCHOOL,
        COLLEGE,
        GRADUATE_SCHOOL,
        UNKNOWN
    }

    /**
     * A date at the largest millisecond value, used only as the no-birthday marker; compare
     * against this constant rather than a real date.
     */
    public static final Date NO_BIRTHDAY = new Date(Long.MAX_VALUE);

    private final Set<String> interests = new HashSet<String>();
    private final Set<String> keywords = new HashSet<String>();
    private Gender gender = Gender.UNKNOWN;
    private Education education = Education.UNKNOWN;
    private RelationshipStatus relationshipStatus = RelationshipStatus.UNKNOWN;
    private int age = NO_AGE;
    private String searchTerms = "";
    private Date birthDay = NO_BIRTHDAY;

    public Gender getGender() { return gender; }
    public void setGender(final Gender gender) { this.gender = gender != null ? gender : Gender.UNKNOWN; }

    public Education getEducation() { return education; }
    public void setEducation(final Education education) { this.education = education != null ? education : Education.UNKNOWN; }

    public RelationshipStatus getRelationshipStatus() { return relationshipStatus; }
    public void setRelationshipStatus(final RelationshipStatus relationshipStatus) { this.relationshipStatus = relationshipStatus != null ? relationshipStatus : RelationshipStatus.UNKNOWN; }

    public int getAge() { return age; }
    public void setAge(final int age) { this.age = age; }
    public void clearAge() { age = NO_AGE; }

    public String getSearchTerms() { return searchTerms; }
    public void setSearchTerms(final String searchTerms) { this.searchTerms = searchTerms != null ? searchTerms : ""; }

    public Date getBirthDay() { return birthDay; }
    public void setBirthDay(final Date birthDay) { this.birthDay = birthDay != null ? birthDay : NO_BIRTHDAY; }
    public void clearBirthDay() { birthDay = NO_BIRTHDAY; }

    /**
     * Returns the live sets, so changes made through them change this object.
     */
    public Set<String> getInterests() { return interests; }
    public Set<String> getKeywords() { return keywords; }

    public void addInterests(final String... newInterests) {
        // Varargs; strings already present are ignored.
        Collections.addAll(interests, newInterests);
    }

    public void removeInterests(final String... newInterests) {
        // Strings not in the set are ignored.
        interests.removeAll(Arrays.asList(newInterests));
    }

    public void clearInterests() {
        interests.clear();
    }

    public void addKeywords(final String... newKeywords) {
        Collections.addAll(keywords, newKeywords);
    }

    public void clearKeywords() {
        keywords.clear();
    }

}
