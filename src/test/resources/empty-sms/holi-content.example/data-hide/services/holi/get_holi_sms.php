{"AllDetails":[{"message":""}]}
