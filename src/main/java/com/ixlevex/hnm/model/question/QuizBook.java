/*
 * Plain bean carrying a book's level string and its raz_book_id, read and written through getters
 * and setters; both fields may be null.
 */
package com.ixlevex.hnm.model.question;

public class QuizBook {
    String level;
    Integer raz_book_id;

    public Integer getRaz_book_id() {
        return raz_book_id;
    }

    public void setRaz_book_id(Integer raz_book_id) {
        this.raz_book_id = raz_book_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
