package app.http;

parcelable BXRequest;
