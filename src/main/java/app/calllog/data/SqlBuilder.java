/*
 * Assembles SQL text in one StringBuilder through chained calls. Every method appends a fragment
 * and returns the same builder, and toString yields the text built so far. Keyword methods pad
 * themselves with spaces and comparison methods prefix one space. The list methods join names with
 * commas and drop the trailing one. Values are appended exactly as given: string variants wrap
 * them in single quotes without altering them, and numeric variants use the number's toString, so
 * callers decide what goes into the text.
 */
package app.calllog.data;

import androidx.annotation.NonNull;

/**
 * Example: select().appendNames(A, B).from().appendName(T).where().equalsNumber(A, 1) yields "
 * SELECT A,B FROM T WHERE  A=1". The doubled space comes from where() and equalsNumber both
 * padding, and SQL ignores it.
 */
class SqlBuilder {
    @NonNull
    private StringBuilder sql;

    public SqlBuilder() {
        sql = new StringBuilder();
    }

    /**
     * Example: ("NAME", "bob") appends " NAME='bob'", with the value placed between the quotes
     * exactly as given.
     */
    public SqlBuilder equalsQuoted(@NonNull String column, @NonNull String value) {
        sql.append(" ")
                .append(column)
                .append("=")
                .append("'")
                .append(value)
                .append("'");
        return this;
    }

    /**
     * Appends the constant's name with no leading space, so the caller must supply any separator.
     */
    public <T extends Enum<T>> SqlBuilder appendName(@NonNull T column) {
        sql.append(column.name());
        return this;
    }

    public SqlBuilder appendRaw(@NonNull String rawString) {
        sql.append(rawString);
        return this;
    }

    /**
     * Example: ("sm", STATUS) appends sm.STATUS.
     */
    public <T extends Enum<T>> SqlBuilder appendQualifiedName(@NonNull String tableAlias,
                                                              @NonNull T column) {
        sql.append(tableAlias)
                .append(".")
                .append(column.name());
        return this;
    }

    public SqlBuilder appendQualified(@NonNull String tableAlias, @NonNull String column) {
        sql.append(tableAlias)
                .append(".")
                .append(column);
        return this;
    }

    /**
     * Example: ("sm", A, B) appends sm.A,sm.B. The trailing comma is removed only when something
     * was appended; with no columns nothing is added and no earlier character is deleted.
     */
    public <T extends Enum<T>> SqlBuilder appendQualifiedNames(@NonNull String tableAlias,
                                                               @NonNull T... columns) {
        for (T column : columns) {
            sql.append(tableAlias)
                    .append(".")
                    .append(column.name())
                    .append(",");
        }
        if (columns.length > 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        return this;
    }

    /**
     * Same joining and comma handling as appendQualifiedNames, for plain strings.
     */
    public SqlBuilder appendQualifiedStrings(@NonNull String tableAlias,
                                             @NonNull String... value) {
        for (String s : value) {
            sql.append(tableAlias)
                    .append(".")
                    .append(s)
                    .append(",");
        }
        if (value.length > 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        return this;
    }

    /**
     * Example: (A, B, C) appends A,B,C; an empty call appends nothing.
     */
    public <T extends Enum<T>> SqlBuilder appendNames(@NonNull T... columns) {
        for (T column : columns) {
            sql.append(column.name())
                    .append(",");
        }
        if (columns.length > 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        return this;
    }

    /**
     * Plain-string form of appendNames, with the same comma handling.
     */
    public SqlBuilder appendStrings(@NonNull String... value) {
        for (String s : value) {
            sql.append(s)
                    .append(",");
        }
        if (value.length > 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        return this;
    }

    /**
     * Compares two columns, not a column with a value.
     */
    public <T extends Enum<T>> SqlBuilder greaterThan(@NonNull T column, @NonNull T other) {
        sql.append(" ")
                .append(column.name())
                .append(">")
                .append(other.name());
        return this;
    }

    /**
     * The number is appended by its toString, so (AGE, 5) gives " AGE>5" and a Double 2.5 appears
     * as 2.5.
     */
    public <T extends Enum<T>, N extends Number> SqlBuilder greaterThanValue(@NonNull T column,
                                                                             @NonNull N value) {
        sql.append(" ")
                .append(column.name())
                .append(">")
                .append(value);
        return this;
    }

    public <T extends Enum<T>> SqlBuilder lessThan(@NonNull T column, @NonNull T other) {
        sql.append(" ")
                .append(column.name())
                .append("<")
                .append(other.name());
        return this;
    }

    public <T extends Enum<T>, N extends Number> SqlBuilder lessThanValue(@NonNull T column,
                                                                          @NonNull N value) {
        sql.append(" ")
                .append(column.name())
                .append("<")
                .append(value);
        return this;
    }

    public <T extends Enum<T>> SqlBuilder notEquals(@NonNull T column, @NonNull T other) {
        sql.append(" ")
                .append(column.name())
                .append("!=")
                .append(other.name());
        return this;
    }

    public <T extends Enum<T>, N extends Number> SqlBuilder notEqualsValue(@NonNull T column,
                                                                           @NonNull N value) {
        sql.append(" ")
                .append(column.name())
                .append("!=")
                .append(value);
        return this;
    }

    /**
     * Quoted counterpart of notEqualsValue: (NAME, "x") appends " NAME!='x'".
     */
    public <T extends Enum<T>> SqlBuilder notEqualsString(@NonNull T column,
                                                           @NonNull String str) {
        sql.append(" ")
                .append(column.name())
                .append("!=")
                .append("'")
                .append(str)
                .append("'");
        return this;
    }

    /**
     * The right-hand side is appended unquoted, so it may be another column or an expression.
     */
    public <T extends Enum<T>> SqlBuilder notEqualsRaw(@NonNull String column,
                                                       @NonNull String str) {
        sql.append(" ")
                .append(column)
                .append("!=")
                .append(str);
        return this;
    }

    /**
     * Padded on both sides, so it can sit directly between select() and from().
     */
    public SqlBuilder allColumns() {
        sql.append(" * ");
        return this;
    }

    public <T extends Enum<T>> SqlBuilder allColumnsOfName(@NonNull T table) {
        return allColumnsOf(table.name());
    }

    /**
     * No leading space is added, so ("sm") appends "sm.* "; follow select() or comma() with it.
     */
    public SqlBuilder allColumnsOf(@NonNull String table) {
        sql.append(table)
                .append(".")
                .append("* ");
        return this;
    }

    /**
     * Each column gets a leading space but no comma; use comma() between columns.
     */
    public <T extends Enum<T>> SqlBuilder appendColumn(@NonNull T column) {
        sql.append(" ")
                .append(column.name());
        return this;
    }

    /**
     * Example: (STATUS, "s") appends " STATUS AS s".
     */
    public <T extends Enum<T>> SqlBuilder appendColumnAs(@NonNull T column,
                                                         @NonNull String alias) {
        sql.append(" ")
                .append(column.name())
                .append(" AS ")
                .append(alias);
        return this;
    }

    public SqlBuilder appendText(@NonNull String column) {
        sql.append(" ")
                .append(column);
        return this;
    }

    public SqlBuilder appendAs(@NonNull String column,
                               @NonNull String alias) {
        sql.append(" ")
                .append(column)
                .append(" AS ")
                .append(alias);
        return this;
    }

    public SqlBuilder and() {
        sql.append(" AND ");
        return this;
    }

    /**
     * No space follows the alias, so the next fragment must bring its own.
     */
    public SqlBuilder alias(@NonNull String alias) {
        sql.append(" AS ")
                .append(alias);
        return this;
    }

    public SqlBuilder asc() {
        sql.append(" ASC ");
        return this;
    }

    /**
     * comma and dot add no spaces, which keeps qualified names such as sm.ID together.
     */
    public SqlBuilder comma() {
        sql.append(",");
        return this;
    }

    public SqlBuilder desc() {
        sql.append(" DESC ");
        return this;
    }

    public SqlBuilder dot() {
        sql.append(".");
        return this;
    }

    public SqlBuilder from() {
        sql.append(" FROM ");
        return this;
    }

    public SqlBuilder innerJoin() {
        sql.append(" INNER JOIN ");
        return this;
    }

    public SqlBuilder join() {
        sql.append(" JOIN ");
        return this;
    }

    public SqlBuilder leftJoin() {
        sql.append(" LEFT JOIN ");
        return this;
    }

    /**
     * Leaves the count to the next append, unlike limit(int).
     */
    public SqlBuilder limitKeyword() {
        sql.append(" LIMIT ");
        return this;
    }

    /**
     * Example: limit(20) appends " LIMIT 20".
     */
    public SqlBuilder limit(int limit) {
        sql.append(" LIMIT ")
                .append(limit);
        return this;
    }

    public SqlBuilder on() {
        sql.append(" ON ");
        return this;
    }

    public SqlBuilder or() {
        sql.append(" OR ");
        return this;
    }

    public SqlBuilder orderBy() {
        sql.append(" ORDER BY ");
        return this;
    }

    public SqlBuilder rightJoin() {
        sql.append(" RIGHT JOIN ");
        return this;
    }

    public SqlBuilder select() {
        sql.append(" SELECT ");
        return this;
    }

    public SqlBuilder where() {
        sql.append(" WHERE ");
        return this;
    }

    /**
     * Does the same as appendRaw.
     */
    public SqlBuilder appendSql(@NonNull String any) {
        sql.append(any);
        return this;
    }

    /**
     * The two sides may come from different enum types, as in a join condition between columns of
     * two tables.
     */
    public <T extends Enum<T>, L extends Enum<L>> SqlBuilder equalsColumns(@NonNull T left,
                                                                           @NonNull L right) {
        sql.append(" ")
                .append(left.name())
                .append("=")
                .append(right.name());
        return this;
    }

    /**
     * Returns the text built so far; later appends keep extending the same buffer.
     */
    @Override
    @NonNull
    public String toString() {
        return sql.toString();
    }

    /**
     * Example: ("sm", ID, "rc", MSG_ID) appends " sm.ID=rc.MSG_ID".
     */
    public <T extends Enum<T>, L extends Enum<L>> SqlBuilder equalsQualified(@NonNull String leftTable,
                                                                             @NonNull T left,
                                                                             @NonNull String rightTable,
                                                                             @NonNull L right) {
        sql.append(" ")
                .append(leftTable)
                .append(".")
                .append(left.name())
                .append("=")
                .append(rightTable)
                .append(".")
                .append(right.name());
        return this;
    }

    /**
     * text is appended unquoted, unlike in equalsQuoted.
     */
    public SqlBuilder equalsText(@NonNull String column, @NonNull String text) {
        sql.append(" ")
                .append(column)
                .append("=")
                .append(text);
        return this;
    }

    /**
     * Example: (ID, 7L) appends " ID=7".
     */
    public <T extends Enum<T>, N extends Number> SqlBuilder equalsNumber(@NonNull T column,
                                                                         @NonNull N value) {
        sql.append(" ")
                .append(column.name())
                .append("=")
                .append(value);
        return this;
    }

    /**
     * Qualified form of equalsNumber: ("sm", ID, 7) appends " sm.ID=7".
     */
    public <T extends Enum<T>, N extends Number> SqlBuilder equalsQualifiedNumber(@NonNull String table,
                                                                                  @NonNull T column,
                                                                                  @NonNull N value) {
        sql.append(" ")
                .append(table)
                .append(".")
                .append(column.name())
                .append("=")
                .append(value);
        return this;
    }

    /**
     * Quoted comparison: (NAME, "a") appends " NAME='a'".
     */
    public <T extends Enum<T>> SqlBuilder equalsString(@NonNull T column,
                                                       @NonNull String str) {
        sql.append(" ")
                .append(column.name())
                .append("=")
                .append("'")
                .append(str)
                .append("'");
        return this;
    }

    /**
     * Qualified and quoted: ("sm", NAME, "a") appends " sm.NAME='a'".
     */
    public <T extends Enum<T>> SqlBuilder equalsQualifiedString(@NonNull String table,
                                                                @NonNull T column,
                                                                @NonNull String str) {
        sql.append(" ")
                .append(table)
                .append(".")
                .append(column.name())
                .append("=")
                .append("'")
                .append(str)
                .append("'");
        return this;
    }
}
