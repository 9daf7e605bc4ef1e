-- Tables of the back end's database (MariaDB).

-- Multi-tenant mode: each active tenant's own database on the same server
CREATE TABLE IF NOT EXISTS tenant_master (
  TENANT_ID VARCHAR(50) NOT NULL PRIMARY KEY,
  TENANT_HOST VARCHAR(255),
  TENANT_DB_NAME VARCHAR(64) NOT NULL,
  TENANT_STATUS VARCHAR(10) NOT NULL DEFAULT 'ACTIVE'
);
