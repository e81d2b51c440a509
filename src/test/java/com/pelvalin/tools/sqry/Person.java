/*
 * Bean for a person with an id, name, city, age and creation date; Hibernate maps it for the
 * interpreter tests, and its no-argument constructor and setters let Hibernate build instances
 * from rows.
 */
package com.pelvalin.tools.sqry;

import java.util.Date;

/** The mapped class the interpreter's queries run on. */
public class Person {
    private Long id;
    private String name;
    private String city;
    private Integer age;
    private Date created;

    public Person() {
    }

    public Person(String name, String city, int age, Date created) {
        this.name = name;
        this.city = city;
        // The age is boxed because the property is an Integer.
        this.age = Integer.valueOf(age);
        this.created = created;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public Integer getAge() { return age; }
    public void setAge(Integer age) { this.age = age; }
    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }
}
