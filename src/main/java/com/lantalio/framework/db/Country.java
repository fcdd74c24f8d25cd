/*
 * Holds one country row, its seq index and its name, together with the table and column names that
 * row maps to. Sorting compares names without regard to case. equals and hashCode look only at the
 * name, so two entries with different index values but the same exact name count as equal.
 */
package com.lantalio.framework.db;

public class Country implements Comparable<Country> {
    public static final String INDEX = "seq";
    public static final String COUNTRY_NAME = "country";
    public static final String TABLENAME = "country";
    public int index;
    public String countryName;

    public Country(int index, String name) {
        this.index = index;
        countryName = name;
    }

    public Country() {
    }

    @Override
    public int compareTo(Country another) {
        // Needs a non-null countryName on this object, which equals and hashCode do not require.
        return countryName.compareToIgnoreCase(another.countryName);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((countryName == null) ? 0 : countryName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Country other = (Country) obj;
        if (countryName == null) {
            if (other.countryName != null)
                return false;
        } else if (!countryName.equals(other.countryName))
            return false;
        return true;
    }
}
