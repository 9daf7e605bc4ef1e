-- Rows that the delete triggers of SchemaUtil.createAutoDeletedTrigger record (MariaDB and PostgreSQL)
CREATE TABLE IF NOT EXISTS deletedrecords (
  TBLNAME VARCHAR(100) NOT NULL,
  TBLTSID VARCHAR(50),
  RETAIL_OUTLET_ID VARCHAR(50),
  TS TIMESTAMP NULL
);
