-- Tables of the "conference" protocol (SdoRequestHandler), in the mdsys schema
create sequence mdsys.sdo_ws_conference_ids;
create table mdsys.sdo_ws_conference ( conference_id number primary key, request XMLType );
create table mdsys.sdo_ws_conference_participants ( conference_id number, participant varchar2(128), has_approved number(1) );
create table mdsys.sdo_ws_conference_results ( conference_id number, result XMLType );
