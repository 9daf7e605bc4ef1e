-- Sequence rows of the auto-increment triggers that SchemaUtil generates (MariaDB and PostgreSQL)
CREATE TABLE IF NOT EXISTS hq_seq_mast (
  TAB_NAME VARCHAR(100) NOT NULL PRIMARY KEY,
  SEQ_VAL INT NOT NULL DEFAULT 0,
  LAST_SEQ_VAL INT NOT NULL DEFAULT 0
);
