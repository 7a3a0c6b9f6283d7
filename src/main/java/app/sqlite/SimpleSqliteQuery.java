/*
 * Pairs a SQL string with an optional argument array as a SqliteQuery. getSql returns the string,
 * and bindTo hands the arguments to ArgBinder, which binds them onto a SqliteProgram by position.
 * The array reference is stored as given rather than copied, so later changes to it affect what
 * bindTo binds.
 */
package app.sqlite;

import org.jetbrains.annotations.NotNull;

/**
 * A basic implementation of {@link SqliteQuery}.
 * Holds an SQL string and optional arguments that are bound to a {@link SqliteProgram}.
 */
public final class SimpleSqliteQuery implements SqliteQuery {

    public SimpleSqliteQuery(@NotNull String query) {
        // Passes null arguments, so bindTo binds nothing for queries built this way.
        this(query, null);
    }

    public final String sql;
    public final Object[] args;

    @NotNull
    @Override
    public final String getSql() {
        return sql;
    }

    @Override
    public final void bindTo(@NotNull SqliteProgram program) {
        ArgBinder.bindArgs(program, args);
    }

    public SimpleSqliteQuery(@NotNull String query, Object[] bindArgs) {
        super();
        this.sql = query;
        this.args = bindArgs;
    }


    public static final class ArgBinder {

        // Binds each argument at its 1-based index according to its runtime type.
        public static void bindArgs(@NotNull SqliteProgram program, Object[] args) {
            // A null array means there are no parameters, and the program is left untouched.
            if (args == null) {
                return;
            }

            int length = args.length;
            for (int i = 0; i < length; ++i) {
                Object arg = args[i];
                // SQLite parameters are 1-based, so args[0] binds to index 1 and args[2] to index
                // 3.
                int index = i + 1;

                // Null is tested first, because instanceof is false for null and such an argument
                // would otherwise reach the exception branch.
                if (arg == null) {
                    program.bindNull(index);
                } else if (arg instanceof byte[]) {
                    program.bindBlob(index, (byte[]) arg);
                } else {
                    // For example, 0.1f becomes 0.10000000149011612 rather than 0.1.
                    if (arg instanceof Float) {
                        // A Float is widened to double.
                        program.bindDouble(index, (double) ((Number) arg).floatValue());
                    } else if (arg instanceof Double) {
                        program.bindDouble(index, ((Number) arg).doubleValue());
                    } else if (arg instanceof Long) {
                        program.bindLong(index, ((Number) arg).longValue());
                    } else if (arg instanceof Integer) {
                        // Integer, Short and Byte all widen to long without loss; Integer 7 binds
                        // as 7L.
                        program.bindLong(index, (long) ((Number) arg).intValue());
                    } else if (arg instanceof Short) {
                        program.bindLong(index, (long) ((Number) arg).shortValue());
                    } else if (arg instanceof Byte) {
                        program.bindLong(index, (long) ((Number) arg).byteValue());
                    } else if (arg instanceof String) {
                        program.bindString(index, (String) arg);
                    } else if (arg instanceof Boolean) {
                        // Booleans are stored as integers: true binds as 1 and false as 0.
                        program.bindLong(index, ((Boolean) arg) ? 1L : 0L);
                    } else {
                        // Any other type, such as Character or BigDecimal, throws. Arguments at
                        // lower indexes stay bound on the program.
                        throw new IllegalArgumentException("Cannot bind " + arg +
                            " at index " + index + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                    }
                }
            }
        }
    }
}
